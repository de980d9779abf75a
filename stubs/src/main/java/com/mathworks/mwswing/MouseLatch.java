/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

/**
 * Hands mouse events on to a listener, the release only after a press that it saw, so a press
 * that began elsewhere does not end at the listener.
 */
public class MouseLatch implements MouseListener {
    private final MouseListener fListener;
    /** Set between a left-button press and its release. */
    protected boolean fLatched;
    private boolean fPressed;

    public MouseLatch(MouseListener listener) {
        fListener = listener;
    }

    public void mousePressed(MouseEvent e) {
        fPressed = true;
        fLatched = SwingUtilities.isLeftMouseButton(e);
        fListener.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        if (fPressed) {
            fPressed = false;
            fLatched = false;
            fListener.mouseReleased(e);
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
}
