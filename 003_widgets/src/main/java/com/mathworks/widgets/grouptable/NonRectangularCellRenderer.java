package com.mathworks.widgets.grouptable;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.table.TableCellRenderer;

/**
 * A renderer whose painted content covers only part of its cell; points are relative to the cell
 * after it painted.
 */
public interface NonRectangularCellRenderer extends TableCellRenderer {
    Rectangle getRightClickSelectionBoundingRect();

    boolean allowRightClickSelection(Point point);

    boolean allowToolTip(Point point);
}
