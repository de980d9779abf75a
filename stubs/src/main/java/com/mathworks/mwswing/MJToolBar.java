/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

public class MJToolBar extends JToolBar {
    /** Gives a button the toolbar look: flat until the mouse is over it, and not focusable. */
    public static void configureButton(AbstractButton button) {
        button.setFocusable(false);
        button.setRolloverEnabled(true);
        if (button instanceof MJButton) {
            ((MJButton) button).setFlyOverAppearance(true);
        }
    }
}
