package com.mathworks.widgets.find;

import javax.swing.text.DefaultCaret;
import javax.swing.text.Position;

/**
 * A caret for text fields on X11, where each selection is also offered as the X primary selection.
 * When the X server will not take that selection, the caret keeps the selection it made instead of
 * failing.
 */
class SafeX11Caret extends DefaultCaret {
    @Override
    public void setDot(int dot, Position.Bias bias) {
        try {
            super.setDot(dot, bias);
        } catch (IllegalStateException e) {
            // The X selection could not be taken; the caret has already moved.
        }
    }

    @Override
    public void moveDot(int dot, Position.Bias bias) {
        try {
            super.moveDot(dot, bias);
        } catch (IllegalStateException e) {
            // As in setDot.
        }
    }
}
