package com.mathworks.widgets.grouptable;

import java.util.List;

/** Told of the items selected in a grouping table when the selection changes. */
public interface GroupingTableSelectionListener<T> {
    void valueChanged(List<T> selectedItems);
}
