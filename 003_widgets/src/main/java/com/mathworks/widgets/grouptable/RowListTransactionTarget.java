package com.mathworks.widgets.grouptable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performs a {@link com.mathworks.widgets.grouptable.GroupingTableTransaction} operation on a List
 * of GroupingTableRows.
 * <p>
 * The list of rows is obtained from the adapter at the start of each transaction, together with a
 * map from each item to its row position. Updates are applied directly on the existing row, while
 * added or removed items result in rows being created or disposed. The resulting list is then
 * handed over to the adapter's 'commitRows' method.
 *
 * @param <T> data object type
 */

final class RowListTransactionTarget<T>
    implements GroupingTableTransaction.Target<T>
{
    private final Adapter<T> fAdapter;

    private List<GroupingTableRow<T>> fRowList;
    /**
     * Maps each item to its index in fRowList. It and fRowList are set only between
     * startTransaction and finishTransaction and are null otherwise.
     */
    private Map<T, Integer> fItemMap;


    public interface Adapter<T>
    {
        /**
         * Return the list of rows which the transaction will modify.
         */
        public List<GroupingTableRow<T>> start();

        /**
         * Commit the rows and the item-to-row map to the source.
         */
        public void commitRows(List<GroupingTableRow<T>> rows,
                               Map<T, Integer> itemMap,
                               boolean fullCommit);

        /**
         * Create a new row for the given item.
         */
        public GroupingTableRow<T> createRow(T item);

        /**
         * Get the currently set configuration.
         */
        public GroupingTableConfiguration<T> getConfiguration();
    }


    RowListTransactionTarget(final Adapter<T> adapter)
    {
        fAdapter = adapter;
    }
    
    public synchronized void startTransaction()
    {
        fRowList = fAdapter.start();
        // Rows with a null item are left out of the map, so they cannot be updated or removed by
        // item.
        fItemMap = new HashMap<T, Integer>(fRowList.size());
        for (int i = 0; i < fRowList.size(); ++i) {
            GroupingTableRow<T> row = fRowList.get(i);
            if (row.getItem() != null) {
                fItemMap.put(row.getItem(), i);
            }
        }
    }

    public synchronized GroupingTableTransaction.UpdateResult update(final T item)
    {
        final Integer pos = fItemMap.get(item);
        // The range check rejects a position that no longer points into the list.
        if (pos == null || pos < 0 || pos >= fRowList.size()) {
            return GroupingTableTransaction.UpdateResult.DOES_NOT_EXIST;
        }
        return fRowList.get(pos).updateItem(item);
    }
    
    public synchronized boolean add(final T item)
    {
        final Integer pos = fItemMap.get(item);
        // Adding an item that is already present creates no row and returns false.
        if (pos != null && pos >= 0 && pos < fRowList.size()) {
            return false;
        }
        final GroupingTableRow<T> row = fAdapter.createRow(item);
        fRowList.add(row);
        fItemMap.put(item, fRowList.size() - 1);
        return true;
    }

    public synchronized boolean remove(final T item)
    {
        final Integer pos = fItemMap.get(item);
        if (pos == null || pos < 0 || pos >= fRowList.size()) {
            return false;
        }
        fRowList.get(pos).dispose();
        fRowList.remove(pos.intValue());
        fItemMap.remove(item);
        // Later rows move up by one, so their indexes drop by one, e.g. removing index 2 turns 3
        // and 4 into 2 and 3.
        for (final Map.Entry<T, Integer> entry : fItemMap.entrySet()) {
            if (entry.getValue() > pos) {
                entry.setValue(entry.getValue() - 1);
            }
        }
        return true;
    }

    public synchronized void clear()
    {
        for (final GroupingTableRow<T> row : fRowList) {
            row.dispose();
        }
        fRowList.clear();
        fItemMap.clear();
    }

    public synchronized void finishTransaction(final boolean resort,
                                  final boolean datumChanges)
    {
        // Sorting happens only when a sort column is set; the map is then rebuilt because every
        // position may have changed.
        if (resort && fAdapter.getConfiguration().getSortColumn() != null) {
            GroupingTableUtils.sortNonRecursively(fRowList,
                                                  fAdapter.getConfiguration().getAscendingSortComparator(),
                                                  fAdapter.getConfiguration().isSortedDescending());
            fItemMap.clear();
            for (int i = 0; i < fRowList.size(); ++i) {
                fItemMap.put(fRowList.get(i).getItem(), i);
            }
        }
        fAdapter.commitRows(fRowList, fItemMap, datumChanges);
        // The list and map now belong to the adapter; any call before the next startTransaction
        // throws NullPointerException.
        fRowList = null;
        fItemMap = null;
    }
}
