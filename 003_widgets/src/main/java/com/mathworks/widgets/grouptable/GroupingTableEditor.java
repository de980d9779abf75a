package com.mathworks.widgets.grouptable;

/** Edits the value of a column in place, as a rename. */
public interface GroupingTableEditor<T> {
    /** The editor component the table edits the column's cells with. */
    CloseableEditor createCellEditor(GroupingTable<T> table);

    /** Gives the item that the new text makes of the item, or null to leave it as it is. */
    T edit(GroupingTable<T> table, T item, String newValue);
}
