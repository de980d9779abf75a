package com.mathworks.widgets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A button drawn lightly, to sit in tips and other small panels: no border or filled background
 * until the pointer is over it.
 */
public class LightButton extends JButton {
    public LightButton(Action action) {
        super(action);
        setContentAreaFilled(false);
        setRolloverEnabled(true);
        setFocusable(false);
        setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
        getModel().addChangeListener(e -> setContentAreaFilled(getModel().isRollover()));
    }
}
