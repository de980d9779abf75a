/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;

/**
 * A mouse latch for a listener of motion too: drags reach it only after a left-button press that
 * the latch saw, so a drag that began elsewhere does not reach the listener.
 */
public class MouseInputLatch extends MouseLatch implements MouseInputListener {
    private final MouseInputListener fListener;

    public MouseInputLatch(MouseInputListener listener) {
        super(listener);
        fListener = listener;
    }

    public void mouseDragged(MouseEvent e) {
        if (fLatched) {
            fListener.mouseDragged(e);
        }
    }

    public void mouseMoved(MouseEvent e) {
        fListener.mouseMoved(e);
    }
}
