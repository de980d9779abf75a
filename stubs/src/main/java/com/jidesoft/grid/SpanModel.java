/*
 * Replacement for a part of JIDE's commercial grid library (com.jidesoft.grid) that jide-oss
 * lacks: only the members this program calls, on plain Swing.
 */
package com.jidesoft.grid;

/** A table model whose cells may join into spans; a CellSpanTable draws and hit-tests them. */
public interface SpanModel {
    /** The span that covers the cell, or null for a cell of its own. */
    CellSpan getCellSpanAt(int row, int column);

    boolean isCellSpanOn();
}
