package com.mathworks.widgets.desk;

import com.mathworks.mwswing.KeyControlledDragger;

import java.awt.Cursor;
import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * Resizes an occupant's window with the keyboard, as a drag of a corner of its internal frame.
 */
class DTKeyControlledResizer extends KeyControlledDragger {
    private Point fCorner;

    /** Drags from the corner, a point of the internal frame; null for its bottom right corner. */
    void activate(DTOccupant occupant, Point corner) {
        DTDragUtilities.setIsDraggingWithKeys(true);
        fCorner = corner;
        activate(occupant.getInternalFrame());
    }

    @Override
    protected Cursor getDragCursor() {
        return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
    }

    @Override
    protected Point getDragStartPoint() {
        Point point = fCorner != null ? new Point(fCorner) : new Point(fInvoker.getWidth() - 1, fInvoker.getHeight() - 1);
        SwingUtilities.convertPointToScreen(point, fInvoker);
        return point;
    }
}
