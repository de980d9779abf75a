/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.table;

/** A table model whose rows come sorted by one column, in one direction. */
public interface PresortedTableModel {
    int getPresortedColumn();

    int getPresortedDirection();
}
