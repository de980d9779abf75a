/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JCheckBox;

public class MJCheckBox extends JCheckBox {
    public MJCheckBox(String text) {
        super(text);
    }

    public MJCheckBox(String text, boolean selected) {
        super(text, selected);
    }
}
