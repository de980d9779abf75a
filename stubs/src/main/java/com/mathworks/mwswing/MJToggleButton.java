/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JToggleButton;

public class MJToggleButton extends JToggleButton {
    private boolean fFlyOver;

    public MJToggleButton() {
        getModel().addChangeListener(e -> updateFlyOver());
    }

    /** A fly-over button is flat, with no border or filled background, unless it is selected. */
    public void setFlyOverAppearance(boolean flyOver) {
        fFlyOver = flyOver;
        updateFlyOver();
    }

    private void updateFlyOver() {
        boolean flat = fFlyOver && !isSelected();
        if (isBorderPainted() == flat) {
            setBorderPainted(!flat);
            setContentAreaFilled(!flat);
        }
    }

    public void setFocusTraversable(boolean traversable) {
        setFocusable(traversable);
    }
}
