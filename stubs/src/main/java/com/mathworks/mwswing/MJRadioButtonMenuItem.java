/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

public class MJRadioButtonMenuItem extends JRadioButtonMenuItem {
    public MJRadioButtonMenuItem() {
    }

    public MJRadioButtonMenuItem(Action action) {
        super(action);
    }
}
