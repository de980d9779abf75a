package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SpanModel;
import com.jidesoft.grid.TreeTableModel;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.WorkMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rows of a grouping table. Items come in through transactions; their rows are kept sorted
 * as the configuration says and, while it names a grouping mode, shown under a header row for
 * each group that is not empty. A group row is expanded only when the configuration marks it
 * expanded. Each visible column of the configuration is a column of the model.
 *
 * @param <T> Type of the items
 */
public class GroupingTableModel<T> extends TreeTableModel<GroupingTableRow<T>> implements SpanModel {
    /** Applies an edit of a cell to its item. */
    public interface EditHandler<T> {
        void rename(T item, GroupingTableColumn<T> column, String newValue);
    }

    private final GroupingTableConfiguration<T> fConfiguration;
    private final GroupingTablePopulator<T> fPopulator;
    private final WorkMonitor fWorkMonitor = new WorkMonitor();
    private final GroupingTableTransaction.Target<T> fTarget;
    /** The rows of all items, sorted, before they are grouped. */
    private List<GroupingTableRow<T>> fItemRows = new ArrayList<GroupingTableRow<T>>();
    private EditHandler<T> fRenameHandler;
    private ParameterRunnable<Runnable> fRefreshWrapper;

    public GroupingTableModel(GroupingTableConfiguration<T> configuration) {
        fConfiguration = configuration;
        fPopulator = new GroupingTablePopulator<T>(this);
        fTarget = new RowListTransactionTarget<T>(new RowListTransactionTarget.Adapter<T>() {
            public List<GroupingTableRow<T>> start() {
                return GroupingTableUtils.withoutPlaceholders(fItemRows);
            }

            public void commitRows(List<GroupingTableRow<T>> rows, Map<T, Integer> itemMap, boolean fullCommit) {
                fItemRows = rows;
                regroup();
            }

            public GroupingTableRow<T> createRow(T item) {
                return new GroupingTableRow<T>(fConfiguration, fPopulator, item);
            }

            public GroupingTableConfiguration<T> getConfiguration() {
                return fConfiguration;
            }
        });
        configuration.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                final String name = event.getPropertyName();
                if (name.equals(GroupingTableConfiguration.SORT_COLUMN_PROPERTY)
                        || name.equals(GroupingTableConfiguration.SORT_DESCENDING_PROPERTY)
                        || name.equals(GroupingTableConfiguration.PRE_SORTER_PROPERTY)) {
                    sort();
                    regroup();
                } else if (name.equals(GroupingTableConfiguration.GROUP_MODE_PROPERTY)) {
                    regroup();
                }
            }
        });
    }

    public GroupingTableConfiguration<T> getConfiguration() {
        return fConfiguration;
    }

    public WorkMonitor getWorkMonitor() {
        return fWorkMonitor;
    }

    GroupingTablePopulator<T> getPopulator() {
        return fPopulator;
    }

    void setRenameHandler(EditHandler<T> handler) {
        fRenameHandler = handler;
    }

    /** Runs each rebuild of the rows through the wrapper, which may keep the selection over it. */
    void setRefreshWrapper(ParameterRunnable<Runnable> wrapper) {
        fRefreshWrapper = wrapper;
    }

    /** Applies the transaction to the items, on the event dispatch thread: at once when called there. */
    public void applyTransactionImmediately(GroupingTableTransaction<T> transaction) {
        transaction.apply(fTarget);
    }

    private void sort() {
        if (fConfiguration.getSortColumn() != null) {
            GroupingTableUtils.sortRecursively(fItemRows, fConfiguration.getAscendingSortComparator());
            if (fConfiguration.isSortedDescending()) {
                GroupingTableUtils.reverseOrderRecursively(fItemRows);
            }
        }
    }

    /** Builds the top rows again from the item rows and the grouping mode, and shows them. */
    private void regroup() {
        final GroupingMode<T> mode = fConfiguration.getGroupMode();
        final List<GroupingTableRow<T>> roots = new ArrayList<GroupingTableRow<T>>();
        if (mode == null) {
            roots.addAll(fItemRows);
        } else {
            final Map<GroupingTableRow<T>, Boolean> used = new IdentityHashMap<GroupingTableRow<T>, Boolean>();
            for (Group<T> group : GroupingTableUtils.getNonEmptyGroups(mode.getGroups(GroupingTableUtils.rowsToItems(fItemRows)))) {
                final Set<T> members = new HashSet<T>(group.getItems());
                final List<GroupingTableRow<T>> children = new ArrayList<GroupingTableRow<T>>();
                for (GroupingTableRow<T> row : fItemRows) {
                    if (members.contains(row.getItem())) {
                        // An item in several groups gets a row of its own in each.
                        children.add(used.put(row, true) == null ? row : new GroupingTableRow<T>(fConfiguration, fPopulator, row.getItem()));
                    }
                }
                final GroupingTableRow<T> groupRow = new GroupingTableRow<T>(fConfiguration, fPopulator, group);
                groupRow.setChildren(children);
                groupRow.setExpanded(fConfiguration.isGroupExpanded(group));
                roots.add(groupRow);
            }
        }
        runRefresh(new Runnable() {
            public void run() {
                setOriginalRows(roots);
            }
        });
    }

    /** Lays the rows out again from the tree as it stands, as after children came or went. */
    public void refresh() {
        runRefresh(new Runnable() {
            public void run() {
                flatten();
                fireTableDataChanged();
            }
        });
    }

    private void runRefresh(Runnable refresh) {
        if (fRefreshWrapper != null) {
            fRefreshWrapper.run(refresh);
        } else {
            refresh.run();
        }
    }

    /** The group of each group row, by row index, top to bottom. */
    public Map<Integer, Group> getGroupRows() {
        final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
        for (int i = 0; i < getRowCount(); i++) {
            final Group<T> group = ((GroupingTableRow<T>) getRowAt(i)).getGroup();
            if (group != null) {
                groups.put(i, group);
            }
        }
        return groups;
    }

    /** The index of the first row showing the item, or -1. */
    public int rowIndexOf(T item) {
        for (int i = 0; i < getRowCount(); i++) {
            final T rowItem = ((GroupingTableRow<T>) getRowAt(i)).getItem();
            if (rowItem != null && rowItem.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getColumnCount() {
        return fConfiguration.getVisibleColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return fConfiguration.getVisibleColumn(column).getName();
    }

    /** A group row is one cell across the table; an item row joins the cells of paired columns. */
    public CellSpan getCellSpanAt(int row, int column) {
        final Row tableRow = getRowAt(row);
        if (tableRow != null && ((GroupingTableRow<T>) tableRow).getGroup() != null) {
            return new GroupingTableCellSpan(row, 0, getColumnCount());
        }
        return fConfiguration.getCellSpan(row, column);
    }

    public boolean isCellSpanOn() {
        return true;
    }

    /** The row's value of the column that is paired with the given one, or null. */
    public Object getPairedValue(int row, int column) {
        final T item = ((GroupingTableRow<T>) getRowAt(row)).getItem();
        final GroupingTableColumn<T> paired = fConfiguration.getPairedColumn(column);
        return item == null || paired == null ? null : paired.getValue(item);
    }

    /** The column an edit in the cell edits: of a pair, the first that has an editor. */
    private GroupingTableColumn<T> getEditedColumn(int column) {
        final GroupingTablePair<T> pair = fConfiguration.getPair(column);
        if (pair == null) {
            return fConfiguration.getVisibleColumn(column);
        }
        return pair.getFirstColumn().getEditor() != null ? pair.getFirstColumn() : pair.getSecondColumn();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        final Row tableRow = getRowAt(row);
        return tableRow != null && ((GroupingTableRow<T>) tableRow).getItem() != null
                && getEditedColumn(column).getEditor() != null;
    }

    /** Hands the edited text of an item's cell to the rename handler. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        final T item = ((GroupingTableRow<T>) getRowAt(row)).getItem();
        if (fRenameHandler != null && item != null) {
            fRenameHandler.rename(item, getEditedColumn(column), String.valueOf(value));
        }
    }
}
