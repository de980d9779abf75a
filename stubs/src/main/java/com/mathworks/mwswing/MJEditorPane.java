/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;

public class MJEditorPane extends JEditorPane {
    /** Shows the menu on the platform's popup trigger; null removes it. */
    public void addContextMenu(JPopupMenu menu) {
        setComponentPopupMenu(menu);
    }
}
