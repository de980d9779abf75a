/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.table;

/** A table model some of whose columns may not be sorted by. */
public interface RestrictedSortTableModel {
    int[] getUnsortableColumns();
}
