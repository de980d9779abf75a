/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * Hands mouse events on to a listener, drags and the release only after a left-button press that
 * it saw, so a drag that began elsewhere does not reach the listener.
 */
public class MouseInputLatch implements MouseInputListener {
    private final MouseInputListener fListener;
    private boolean fLatched;

    public MouseInputLatch(MouseInputListener listener) {
        fListener = listener;
    }

    public void mousePressed(MouseEvent e) {
        fLatched = SwingUtilities.isLeftMouseButton(e);
        fListener.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        if (fLatched) {
            fLatched = false;
            fListener.mouseReleased(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (fLatched) {
            fListener.mouseDragged(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        fListener.mouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
        fListener.mouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        fListener.mouseExited(e);
    }

    public void mouseMoved(MouseEvent e) {
        fListener.mouseMoved(e);
    }
}
