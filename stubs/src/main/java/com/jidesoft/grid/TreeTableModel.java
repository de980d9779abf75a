/*
 * Replacement for a part of JIDE's commercial grid library (com.jidesoft.grid) that jide-oss
 * lacks: only the members this program calls, on plain Swing.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * A table model over a tree of rows: its table rows are the top rows and, below each expanded
 * row, its children, depth first.
 */
public abstract class TreeTableModel<R extends Row> extends AbstractTableModel {
    private List<R> fOriginalRows = new ArrayList<R>();
    private final List<Row> fRows = new ArrayList<Row>();
    private final List<TreeExpansionListener> fExpansionListeners = new CopyOnWriteArrayList<TreeExpansionListener>();

    public TreeTableModel() {
    }

    /** The top rows. */
    public List<R> getOriginalRows() {
        return new ArrayList<R>(fOriginalRows);
    }

    /** Takes new top rows and shows them, with the children of the expanded ones. */
    public void setOriginalRows(List<R> rows) {
        fOriginalRows = new ArrayList<R>(rows);
        for (R row : fOriginalRows) {
            if (row instanceof DefaultExpandableRow) {
                ((DefaultExpandableRow) row).fModel = this;
                ((DefaultExpandableRow) row).fParent = null;
            }
        }
        flatten();
        fireTableDataChanged();
    }

    /** Lays the table rows out again from the tree, as it stands now; fires nothing. */
    protected void flatten() {
        fRows.clear();
        for (R row : fOriginalRows) {
            fRows.add(row);
            addVisibleDescendants(row, fRows);
        }
    }

    private static void addVisibleDescendants(Row row, List<Row> into) {
        if (row instanceof ExpandableRow && ((ExpandableRow) row).isExpanded()
                && ((ExpandableRow) row).getChildren() != null) {
            for (Object child : ((ExpandableRow) row).getChildren()) {
                into.add((Row) child);
                addVisibleDescendants((Row) child, into);
            }
        }
    }

    public int getRowCount() {
        return fRows.size();
    }

    public Row getRowAt(int index) {
        return index >= 0 && index < fRows.size() ? fRows.get(index) : null;
    }

    /** The table row showing the row, or -1 when it is not shown. */
    public int getRowIndex(Row row) {
        for (int i = 0; i < fRows.size(); i++) {
            if (fRows.get(i) == row) {
                return i;
            }
        }
        return -1;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        final Row row = getRowAt(rowIndex);
        return row == null ? null : row.getValueAt(columnIndex);
    }

    /** Shows or hides the children of a row that was expanded or collapsed, and tells the listeners. */
    void expansionChanged(ExpandableRow row) {
        final int index = getRowIndex(row);
        if (index >= 0) {
            if (row.isExpanded()) {
                final List<Row> shown = new ArrayList<Row>();
                addVisibleDescendants(row, shown);
                fRows.addAll(index + 1, shown);
                if (!shown.isEmpty()) {
                    fireTableRowsInserted(index + 1, index + shown.size());
                }
            } else {
                int end = index + 1;
                while (end < fRows.size() && fRows.get(end).getLevel() > row.getLevel()) {
                    end++;
                }
                fRows.subList(index + 1, end).clear();
                if (end > index + 1) {
                    fireTableRowsDeleted(index + 1, end - 1);
                }
            }
        }
        final List<Object> path = new ArrayList<Object>();
        for (Row r = row; r != null; r = r instanceof DefaultExpandableRow ? ((DefaultExpandableRow) r).getParent() : null) {
            path.add(0, r);
        }
        final TreeExpansionEvent event = new TreeExpansionEvent(this, new TreePath(path.toArray()));
        for (TreeExpansionListener listener : fExpansionListeners) {
            if (row.isExpanded()) {
                listener.treeExpanded(event);
            } else {
                listener.treeCollapsed(event);
            }
        }
    }

    void addTreeExpansionListener(TreeExpansionListener listener) {
        fExpansionListeners.add(listener);
    }
}
