/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class MJTextField extends JTextField {
    public MJTextField() {
    }

    public MJTextField(String text) {
        super(text);
    }

    /** Shows the menu on the platform's popup trigger; null removes it. */
    public void addContextMenu(JPopupMenu menu) {
        setComponentPopupMenu(menu);
    }
}
