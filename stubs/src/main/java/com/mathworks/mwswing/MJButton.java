/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class MJButton extends JButton {
    public MJButton() {
    }

    public MJButton(String text) {
        super(text);
    }

    public MJButton(Icon icon) {
        super(icon);
    }

    public MJButton(String text, Icon icon) {
        super(text, icon);
    }

    public MJButton(Action action) {
        super(action);
    }

    /** A fly-over button is flat: no border or filled background. */
    public void setFlyOverAppearance(boolean flyOver) {
        setBorderPainted(!flyOver);
        setContentAreaFilled(!flyOver);
    }

    public void setFocusTraversable(boolean traversable) {
        setFocusable(traversable);
    }

    /** Shows the icon alone, without the text that an action gives the button. */
    public void hideText() {
        setHideActionText(true);
        setText(null);
    }
}
