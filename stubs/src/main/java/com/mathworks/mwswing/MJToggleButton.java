/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JToggleButton;

public class MJToggleButton extends JToggleButton {
    /** A fly-over button is flat: no border or filled background. */
    public void setFlyOverAppearance(boolean flyOver) {
        setBorderPainted(!flyOver);
        setContentAreaFilled(!flyOver);
    }

    public void setFocusTraversable(boolean traversable) {
        setFocusable(traversable);
    }
}
