/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.JMenu;

public class MJMenu extends JMenu {
    public MJMenu() {
    }

    public MJMenu(String text) {
        super(text);
    }

    public MJMenu(Action action) {
        super(action);
    }
}
