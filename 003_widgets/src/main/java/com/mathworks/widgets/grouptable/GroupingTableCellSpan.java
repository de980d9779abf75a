/*
 * Describes a cell span of one row covering columnSpan columns from a start column, passed to the
 * base class as 1 by columnSpan.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.CellSpan;

public class GroupingTableCellSpan extends CellSpan {

    private final int fRow;
    private final int fColumn;
    private final int fColumnSpan;

    public GroupingTableCellSpan(int row, int column, int columnSpan) {
        super(row, column, 1, columnSpan);
        this.fRow = row;
        this.fColumn = column;
        this.fColumnSpan = columnSpan;
    }

    /**
     * Start column 2 with span 2 contains columns 2 and 3 of that row; a span of 0 contains
     * nothing.
     */
    public boolean contains(int row, int column) {
        return row == fRow &&
                column >= fColumn &&
                column <= fColumn + fColumnSpan - 1;
    }
}
