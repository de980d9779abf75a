/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.table;

/** A table that is sorted by one column: its model index (-1 for none) and direction (1 descending, 0 ascending). */
public interface SortedTable {
    int getSortColumn();

    int getSortDirection();
}
