/*
 * Starts a keyboard-driven move of an occupant's window. activate flags keyboard dragging and
 * shows a move hint when the occupant sits in a DTFrame. It then hands the title bar to the
 * inherited dragger, which asks getDragStartPoint where the drag begins.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.KeyControlledDragger;

import java.awt.Point;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Moves an occupant's window with the keyboard, as a drag of its title bar.
 */
class DTKeyControlledMover extends KeyControlledDragger {
    void activate(DTOccupant occupant) {
        DTDragUtilities.setIsDraggingWithKeys(true);
        Window window = SwingUtilities.getWindowAncestor(occupant.getInternalFrame());
        if (window instanceof DTFrame) {
            DTDragUtilities.showHint((DTFrame) window, DTDragUtilities.getToMoveThis(occupant));
        }
        activate(occupant.getInternalFrame().getTitleBar());
    }

    @Override
    protected Point getDragStartPoint() {
        // DTDragUtilities gives the point in title-bar coordinates; the dragger needs screen
        // coordinates.
        Point point = DTDragUtilities.getDragStartPoint((DTTitleBar) fInvoker);
        SwingUtilities.convertPointToScreen(point, fInvoker);
        return point;
    }
}
