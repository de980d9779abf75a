/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class MJMenuItem extends JMenuItem {
    public MJMenuItem(String text, Icon icon) {
        super(text, icon);
    }

    public MJMenuItem(Action action) {
        super(action);
    }
}
