/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Drags with the keyboard: once activated on a component, it presses the mouse there, the arrow
 * keys drag it a step at a time, Enter releases it, and Escape drags it back to the start and
 * releases it. The component's mouse listeners see these as real mouse events.
 */
public class KeyControlledDragger implements KeyEventDispatcher {
    private static final int STEP = 8;

    protected Component fInvoker;
    private Point fStart;
    private Point fPoint;
    private Cursor fOldCursor;

    public void activate(Component invoker) {
        fInvoker = invoker;
        fStart = getDragStartPoint();
        fPoint = new Point(fStart);
        fOldCursor = invoker.getCursor();
        invoker.setCursor(getDragCursor());
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
        send(MouseEvent.MOUSE_PRESSED, fPoint);
    }

    /** The cursor shown while dragging. */
    protected Cursor getDragCursor() {
        return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    }

    /** Where the drag starts, on the screen: the middle of the component. */
    protected Point getDragStartPoint() {
        Point point = new Point(fInvoker.getWidth() / 2, fInvoker.getHeight() / 2);
        SwingUtilities.convertPointToScreen(point, fInvoker);
        return point;
    }

    /** The point one key press further in the direction (a SwingConstants compass direction). */
    protected Point getNextPoint(Point pt, int direction) {
        switch (direction) {
            case SwingConstants.NORTH: return new Point(pt.x, pt.y - STEP);
            case SwingConstants.SOUTH: return new Point(pt.x, pt.y + STEP);
            case SwingConstants.WEST: return new Point(pt.x - STEP, pt.y);
            default: return new Point(pt.x + STEP, pt.y);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getID() != KeyEvent.KEY_PRESSED) {
            return e.getID() == KeyEvent.KEY_RELEASED || e.getID() == KeyEvent.KEY_TYPED;
        }
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP: drag(SwingConstants.NORTH); break;
            case KeyEvent.VK_DOWN: drag(SwingConstants.SOUTH); break;
            case KeyEvent.VK_LEFT: drag(SwingConstants.WEST); break;
            case KeyEvent.VK_RIGHT: drag(SwingConstants.EAST); break;
            case KeyEvent.VK_ENTER: finish(); break;
            case KeyEvent.VK_ESCAPE:
                fPoint = new Point(fStart);
                send(MouseEvent.MOUSE_DRAGGED, fPoint);
                finish();
                break;
            default: break;
        }
        return true;
    }

    private void drag(int direction) {
        fPoint = getNextPoint(fPoint, direction);
        send(MouseEvent.MOUSE_DRAGGED, fPoint);
    }

    private void finish() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
        send(MouseEvent.MOUSE_RELEASED, fPoint);
        fInvoker.setCursor(fOldCursor);
    }

    private void send(int id, Point onScreen) {
        Point local = new Point(onScreen);
        SwingUtilities.convertPointFromScreen(local, fInvoker);
        int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        fInvoker.dispatchEvent(new MouseEvent(fInvoker, id, System.currentTimeMillis(), modifiers, local.x, local.y,
                                              onScreen.x, onScreen.y, id == MouseEvent.MOUSE_DRAGGED ? 0 : 1,
                                              false, MouseEvent.BUTTON1));
    }
}
