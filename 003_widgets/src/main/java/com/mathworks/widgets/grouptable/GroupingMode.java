package com.mathworks.widgets.grouptable;

import java.util.List;

/**
 * A way to group the items of a table, offered by a column: it sorts a list of items into groups.
 * The table shows each group that is not empty as a header row over its items.
 */
public interface GroupingMode<T> {
    String getKey();

    String getName();

    List<Group<T>> getGroups(List<T> items);
}
