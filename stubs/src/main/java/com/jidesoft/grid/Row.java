/*
 * Replacement for a part of JIDE's commercial grid library (com.jidesoft.grid) that jide-oss
 * lacks: only the members this program calls, on plain Swing.
 */
package com.jidesoft.grid;

/** A row of a tree table: its values by column, and its depth in the tree (0 at the top). */
public interface Row {
    Object getValueAt(int columnIndex);

    int getLevel();
}
