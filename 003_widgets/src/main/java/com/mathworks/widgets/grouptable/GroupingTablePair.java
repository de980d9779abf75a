package com.mathworks.widgets.grouptable;

/**
 * Two columns that show as one cell while they stand side by side, the first on the left (such as
 * an icon and a name).
 */
public final class GroupingTablePair<T> {
    private final GroupingTableColumn<T> fFirstColumn;
    private final GroupingTableColumn<T> fSecondColumn;

    public GroupingTablePair(GroupingTableColumn<T> firstColumn, GroupingTableColumn<T> secondColumn) {
        fFirstColumn = firstColumn;
        fSecondColumn = secondColumn;
    }

    public GroupingTableColumn<T> getFirstColumn() {
        return fFirstColumn;
    }

    public GroupingTableColumn<T> getSecondColumn() {
        return fSecondColumn;
    }

    /** Whether the left and right columns are this pair's. */
    public boolean matches(GroupingTableColumn<T> left, GroupingTableColumn<T> right) {
        return fFirstColumn.equals(left) && fSecondColumn.equals(right);
    }
}
