/*
 * Watches mouse moves and drags on the component it is registered with and resizes fComponent by
 * changing its bounds. mouseMoved shows the resize cursor for the border zone under the pointer.
 * mousePressed fixes the kind of drag and records the press point on screen along with the
 * starting bounds. Each mouseDragged then works out new bounds from those starting values and the
 * total pointer offset, and mouseReleased ends the drag. A kind switched off through
 * setDragPermitted behaves like the default cursor, so a press there starts no drag.
 */
package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.MouseInputAdapter;

/**
 * Resizes a component, such as a window, by drags on the border of the component it listens to.
 * Each edge and corner is a kind of drag, named by its resize cursor (Cursor.SE_RESIZE_CURSOR is
 * the south-east corner); a kind that is not permitted does nothing.
 */
class DTComponentResizer extends MouseInputAdapter {
    private final Component fComponent;
    /**
     * Cursor types switched off by setDragPermitted. The set starts empty, so every edge and
     * corner may resize until one is forbidden.
     */
    private final Set<Integer> fForbidden = new HashSet<Integer>();
    private int fDragType = Cursor.DEFAULT_CURSOR;
    /**
     * Screen point of the press that began the current drag, or null when no drag is under way;
     * mouseMoved, mouseExited and mouseDragged all test it.
     */
    private Point fPressedOnScreen;
    private Rectangle fStartBounds;

    DTComponentResizer(Component component) {
        fComponent = component;
    }

    /** The width of the border that resizes on each side. */
    protected Insets getResizeInsets() {
        // The default is four pixels on every side; a subclass may override this to widen or
        // narrow the zones that getCursorType tests.
        return new Insets(4, 4, 4, 4);
    }

    protected Dimension getMinimumSize() {
        return fComponent.getMinimumSize();
    }

    void setDragPermitted(int type, boolean permitted) {
        if (permitted) {
            fForbidden.remove(type);
        } else {
            fForbidden.add(type);
        }
    }

    /** The kind of drag at the point, or Cursor.DEFAULT_CURSOR away from the border. */
    int getCursorType(Point point) {
        Insets insets = getResizeInsets();
        int width = fComponent.getWidth();
        int height = fComponent.getHeight();
        // With the default insets on a 200 by 100 component, x from 0 to 3 is west, x from 196 to
        // 199 is east, y from 0 to 3 is north and y from 96 to 99 is south. North and south are
        // tested first, so a corner point such as (2, 2) gives NW_RESIZE_CURSOR rather than a
        // plain west or north cursor.
        boolean west = point.x < insets.left;
        boolean east = point.x >= width - insets.right;
        boolean north = point.y < insets.top;
        boolean south = point.y >= height - insets.bottom;
        if (north) {
            return west ? Cursor.NW_RESIZE_CURSOR : east ? Cursor.NE_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR;
        }
        if (south) {
            return west ? Cursor.SW_RESIZE_CURSOR : east ? Cursor.SE_RESIZE_CURSOR : Cursor.S_RESIZE_CURSOR;
        }
        return west ? Cursor.W_RESIZE_CURSOR : east ? Cursor.E_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR;
    }

    private int permittedType(Point point) {
        int type = getCursorType(point);
        return fForbidden.contains(type) ? Cursor.DEFAULT_CURSOR : type;
    }

    public void mouseMoved(MouseEvent e) {
        // While a drag is under way the cursor is left alone, so it keeps the kind chosen at the
        // press even when the pointer strays off the border.
        if (fPressedOnScreen == null) {
            e.getComponent().setCursor(Cursor.getPredefinedCursor(permittedType(e.getPoint())));
        }
    }

    public void mouseExited(MouseEvent e) {
        if (fPressedOnScreen == null) {
            e.getComponent().setCursor(null);
        }
    }

    public void mousePressed(MouseEvent e) {
        fDragType = permittedType(e.getPoint());
        // A press away from the border or on a forbidden kind records nothing. fPressedOnScreen
        // then stays null from the last release, so the drags that follow are ignored.
        if (fDragType != Cursor.DEFAULT_CURSOR) {
            fPressedOnScreen = e.getLocationOnScreen();
            fStartBounds = fComponent.getBounds();
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (fPressedOnScreen == null) {
            return;
        }
        // Screen coordinates are used because the component moves under the pointer as its bounds
        // change; offsets measured relative to the component would shift with every step.
        Point now = e.getLocationOnScreen();
        int dx = now.x - fPressedOnScreen.x;
        int dy = now.y - fPressedOnScreen.y;
        Dimension min = getMinimumSize();
        Rectangle bounds = new Rectangle(fStartBounds);
        // For west-side drags the right edge stays put. For example, with a start x of 100, a
        // width of 300 and a minimum width of 100, dx = 250 gives a width of max(50, 100) = 100
        // and an x of 100 + 300 - 100 = 300, so the right edge stays at 400.
        if (fDragType == Cursor.W_RESIZE_CURSOR || fDragType == Cursor.NW_RESIZE_CURSOR || fDragType == Cursor.SW_RESIZE_CURSOR) {
            int width = Math.max(fStartBounds.width - dx, min.width);
            bounds.x = fStartBounds.x + fStartBounds.width - width;
            bounds.width = width;
        }
        if (fDragType == Cursor.E_RESIZE_CURSOR || fDragType == Cursor.NE_RESIZE_CURSOR || fDragType == Cursor.SE_RESIZE_CURSOR) {
            // East and south drags keep the origin and change only the size, never going below the
            // minimum.
            bounds.width = Math.max(fStartBounds.width + dx, min.width);
        }
        if (fDragType == Cursor.N_RESIZE_CURSOR || fDragType == Cursor.NW_RESIZE_CURSOR || fDragType == Cursor.NE_RESIZE_CURSOR) {
            int height = Math.max(fStartBounds.height - dy, min.height);
            bounds.y = fStartBounds.y + fStartBounds.height - height;
            bounds.height = height;
        }
        if (fDragType == Cursor.S_RESIZE_CURSOR || fDragType == Cursor.SW_RESIZE_CURSOR || fDragType == Cursor.SE_RESIZE_CURSOR) {
            bounds.height = Math.max(fStartBounds.height + dy, min.height);
        }
        fComponent.setBounds(bounds);
        // Lays out the component's children at once for the new size.
        fComponent.validate();
    }

    public void mouseReleased(MouseEvent e) {
        fPressedOnScreen = null;
        fDragType = Cursor.DEFAULT_CURSOR;
    }
}
