/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt.table;

/**
 * The tree structure behind a table's rows: a subclass keeps the rows and says, for each, its
 * depth and whether it is a branch and expanded. The table calls expandItem and collapseItem when
 * the user opens or closes a branch.
 */
public abstract class TreeData {
    private final Table fTable;

    protected TreeData(Table table) {
        fTable = table;
    }

    public Table getTable() {
        return fTable;
    }

    public abstract int getDepth(int position);

    public abstract boolean isBranch(int position);

    public abstract boolean isExpanded(int position);

    public abstract void expandItem(int position);

    public abstract void collapseItem(int position);
}
