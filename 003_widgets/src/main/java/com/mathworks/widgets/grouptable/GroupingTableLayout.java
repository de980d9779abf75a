package com.mathworks.widgets.grouptable;

import java.util.ArrayList;
import java.util.List;

/** The columns a table shows, left to right, with their widths. */
public final class GroupingTableLayout<T> {
    private final List<GroupingTableColumn<T>> fColumns = new ArrayList<GroupingTableColumn<T>>();
    private final List<Integer> fWidths = new ArrayList<Integer>();

    public void addColumn(GroupingTableColumn<T> column, int width) {
        fColumns.add(column);
        fWidths.add(width);
    }

    /** The column left of the given one, or null. */
    public GroupingTableColumn<T> getPriorColumn(GroupingTableColumn<T> column) {
        final int index = fColumns.indexOf(column);
        return index > 0 ? fColumns.get(index - 1) : null;
    }

    /** The column right of the given one, or null. */
    public GroupingTableColumn<T> getNextColumn(GroupingTableColumn<T> column) {
        final int index = fColumns.indexOf(column);
        return index >= 0 && index < fColumns.size() - 1 ? fColumns.get(index + 1) : null;
    }
}
