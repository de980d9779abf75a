/*
 * Replacement for a part of JIDE's commercial grid library (com.jidesoft.grid) that jide-oss
 * lacks: only the members this program calls, on plain Swing.
 */
package com.jidesoft.grid;

/** A block of cells drawn as one: its top left cell and how many rows and columns it covers. */
public class CellSpan {
    private final int fRow;
    private final int fColumn;
    private final int fRowSpan;
    private final int fColumnSpan;

    public CellSpan(int row, int column, int rowSpan, int columnSpan) {
        fRow = row;
        fColumn = column;
        fRowSpan = rowSpan;
        fColumnSpan = columnSpan;
    }

    public int getRow() {
        return fRow;
    }

    public int getColumn() {
        return fColumn;
    }

    public int getRowSpan() {
        return fRowSpan;
    }

    public int getColumnSpan() {
        return fColumnSpan;
    }
}
