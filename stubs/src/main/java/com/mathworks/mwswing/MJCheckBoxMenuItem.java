/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public class MJCheckBoxMenuItem extends JCheckBoxMenuItem {
    public MJCheckBoxMenuItem(String text) {
        super(text);
    }

    public MJCheckBoxMenuItem(Action action) {
        super(action);
    }
}
