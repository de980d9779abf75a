package com.mathworks.widgets.tooltip;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Follows the mouse over a source component and over the tip a subclass shows for it, through an
 * AWT event listener, so the pointer can move from the source onto the tip. Moves inside the source
 * reach {@link #movedInsideSource} after the show delay; wheel turns and clicks inside the tip reach
 * the tip. Whenever the pointer moves while a tip shows, a hide timer starts, unless the pointer is
 * inside the tip (or inside the source, when set persistent there); {@link #movedInsideSource} may
 * stop it again, and when it runs out the tip is hidden.
 */
public abstract class ToolTipAndComponentAWTListener implements AWTEventListener {
    private static final int HIDE_DELAY = 500;

    private final Component fSource;
    private final Timer fShowTimer;
    private final Timer fHideTimer;
    private MouseEvent fPendingMove;
    private boolean fPersistentInsideSource;

    protected ToolTipAndComponentAWTListener(Component source, int showDelay) {
        fSource = source;
        fShowTimer = new Timer(showDelay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deliverPendingMove();
            }
        });
        fShowTimer.setRepeats(false);
        fHideTimer = new Timer(HIDE_DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isTipShowing()) {
                    hideTip();
                }
            }
        });
        fHideTimer.setRepeats(false);
        Toolkit.getDefaultToolkit().addAWTEventListener(this,
                AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    /** Keeps the tip while the pointer is inside the source, whatever it is over there. */
    public void setPersistentInsideSource(boolean persistent) {
        fPersistentInsideSource = persistent;
    }

    /** Stops listening, and hides the tip. */
    public void uninstall() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        fShowTimer.stop();
        fHideTimer.stop();
        if (isTipShowing()) {
            hideTip();
        }
    }

    public void eventDispatched(AWTEvent event) {
        if (!(event instanceof MouseEvent) || !(((MouseEvent) event).getSource() instanceof Component)) {
            return;
        }
        MouseEvent e = (MouseEvent) event;
        Point screen = new Point(e.getPoint());
        SwingUtilities.convertPointToScreen(screen, e.getComponent());
        if (isTipShowing() && doesTipContainScreenCoordinates(screen)) {
            stopHideTimer();
            if (e instanceof MouseWheelEvent) {
                mouseWheeledInsideTip((MouseWheelEvent) e);
            } else if (e.getID() == MouseEvent.MOUSE_CLICKED) {
                mouseClickedInsideTip(e);
            }
            return;
        }
        if (e.getID() != MouseEvent.MOUSE_MOVED && e.getID() != MouseEvent.MOUSE_DRAGGED
                && e.getID() != MouseEvent.MOUSE_EXITED && e.getID() != MouseEvent.MOUSE_PRESSED) {
            return;
        }
        boolean inside = e.getID() != MouseEvent.MOUSE_EXITED && isInsideSource(screen);
        if (isTipShowing() && shouldStartHideTimer() && !(inside && fPersistentInsideSource)) {
            fHideTimer.restart();
        }
        if (inside && e.getID() == MouseEvent.MOUSE_MOVED) {
            fPendingMove = SwingUtilities.convertMouseEvent(e.getComponent(), e, fSource);
            if (fShowTimer.getInitialDelay() == 0) {
                deliverPendingMove();
            } else {
                fShowTimer.restart();
            }
        } else {
            fPendingMove = null;
            fShowTimer.stop();
        }
    }

    private void deliverPendingMove() {
        if (fPendingMove != null) {
            MouseEvent move = fPendingMove;
            fPendingMove = null;
            movedInsideSource(move);
        }
    }

    private boolean isInsideSource(Point screen) {
        if (!fSource.isShowing()) {
            return false;
        }
        Rectangle bounds = new Rectangle(fSource.getLocationOnScreen(), fSource.getSize());
        return bounds.contains(screen);
    }

    protected void stopHideTimer() {
        fHideTimer.stop();
    }

    /** Whether the tip, which shows, may be hidden once the pointer has left it. */
    protected abstract boolean shouldStartHideTimer();

    protected abstract boolean isTipShowing();

    protected abstract void hideTip();

    /** The pointer moved inside the source; the event is in the source's coordinates. */
    protected abstract void movedInsideSource(MouseEvent e);

    public abstract boolean doesTipContainScreenCoordinates(Point screenPoint);

    protected abstract void mouseWheeledInsideTip(MouseWheelEvent e);

    protected abstract void mouseClickedInsideTip(MouseEvent e);
}
