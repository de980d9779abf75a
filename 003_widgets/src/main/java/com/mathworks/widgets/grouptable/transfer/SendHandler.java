package com.mathworks.widgets.grouptable.transfer;

import com.mathworks.widgets.grouptable.GroupingTable;

import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 * Sends items of the table out: by drag or to the clipboard. The controller uses every registered
 * handler that accepts the items.
 */
public interface SendHandler<T>
{
    boolean accept(List<T> items);

    boolean supportsCopy();

    boolean supportsMove();

    /** Whether a drag moves the items, rather than copies them, unless the user says otherwise. */
    boolean moveByDefault();

    /** The items as data to transfer; remove says whether they are to leave the table. */
    Transferable wrap(GroupingTable<T> table, List<T> items, boolean remove);
}
