/*
 * Replacement for a part of JIDE's commercial grid library (com.jidesoft.grid) that jide-oss
 * lacks: only the members this program calls, on plain Swing.
 */
package com.jidesoft.grid;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table over a TreeTableModel: its first model column shows the tree, each row indented by its
 * level, with the expander of an expandable row in the indent just before the row's own cell.
 * A press on the expander expands or collapses the row.
 */
public class TreeTable extends SortableTable {
    private TableCellRenderer fTreeCellRenderer;

    public TreeTable(TableModel model) {
        super(model);
        setSortable(false);
        if (model instanceof TreeTableModel) {
            ((TreeTableModel<?>) model).addTreeExpansionListener(new TreeExpansionListener() {
                public void treeExpanded(TreeExpansionEvent event) {
                    for (TreeExpansionListener l : listenerList.getListeners(TreeExpansionListener.class)) {
                        l.treeExpanded(new TreeExpansionEvent(TreeTable.this, event.getPath()));
                    }
                }

                public void treeCollapsed(TreeExpansionEvent event) {
                    for (TreeExpansionListener l : listenerList.getListeners(TreeExpansionListener.class)) {
                        l.treeCollapsed(new TreeExpansionEvent(TreeTable.this, event.getPath()));
                    }
                }
            });
        }
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                final Point point = event.getPoint();
                final int row = originalRowAtPoint(point);
                final int column = originalColumnAtPoint(point);
                if (row < 0 || column < 0 || convertColumnIndexToModel(column) != 0
                        || !(getRowAt(row) instanceof ExpandableRow)) {
                    return;
                }
                final ExpandableRow expandable = (ExpandableRow) getRowAt(row);
                final int x = point.x - originalGetCellRect(row, column, true).x;
                if (expandable.isExpandable() && x >= expandable.getLevel() * getIndent()
                        && x < (expandable.getLevel() + 1) * getIndent()) {
                    expandable.setExpanded(!expandable.isExpanded());
                }
            }
        });
    }

    private TreeTableModel<?> getTreeTableModel() {
        return (TreeTableModel<?>) getModel();
    }

    public Row getRowAt(int row) {
        return getTreeTableModel().getRowAt(row);
    }

    public int getRowIndex(Row row) {
        return getTreeTableModel().getRowIndex(row);
    }

    /** The width of one level of indent, which is also the room for an expander. */
    public int getIndent() {
        final Icon icon = UIManager.getIcon("Tree.expandedIcon");
        return Math.max(16, icon == null ? 0 : icon.getIconWidth() + 4);
    }

    /** Whether lines join the rows of the tree; this tree table draws none either way. */
    public void setShowTreeLines(boolean show) {
    }

    public void expandRow(int row, boolean expand) {
        if (getRowAt(row) instanceof ExpandableRow) {
            ((ExpandableRow) getRowAt(row)).setExpanded(expand);
        }
    }

    /** Expands the top rows. */
    public void expandFirstLevel() {
        for (Object row : getTreeTableModel().getOriginalRows()) {
            if (row instanceof ExpandableRow && ((ExpandableRow) row).isExpandable()) {
                ((ExpandableRow) row).setExpanded(true);
            }
        }
    }

    /** Collapses every row of the tree. */
    public void collapseAll() {
        collapse(getTreeTableModel().getOriginalRows());
    }

    private static void collapse(List<?> rows) {
        for (Object row : rows) {
            if (row instanceof ExpandableRow) {
                if (((ExpandableRow) row).getChildren() != null) {
                    collapse(((ExpandableRow) row).getChildren());
                }
                ((ExpandableRow) row).setExpanded(false);
            }
        }
    }

    public void addTreeExpansionListener(TreeExpansionListener listener) {
        listenerList.add(TreeExpansionListener.class, listener);
    }

    public void removeTreeExpansionListener(TreeExpansionListener listener) {
        listenerList.remove(TreeExpansionListener.class, listener);
    }

    public void scrollRowToVisible(int row) {
        final Rectangle bounds = getCellRect(row, 0, true);
        scrollRectToVisible(new Rectangle(getVisibleRect().x, bounds.y, 1, bounds.height));
    }

    /** Selects the table row that shows the row, and scrolls to it. */
    public void setSelectedRow(Row row) {
        final int index = getRowIndex(row);
        if (index >= 0) {
            getSelectionModel().setSelectionInterval(index, index);
            scrollRowToVisible(index);
        }
    }

    /** The renderer of the tree column, which draws the indent and expander; null draws the column as it is. */
    protected TableCellRenderer createCellRenderer() {
        return null;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (convertColumnIndexToModel(column) == 0) {
            if (fTreeCellRenderer == null) {
                fTreeCellRenderer = createCellRenderer();
            }
            if (fTreeCellRenderer != null) {
                return fTreeCellRenderer;
            }
        }
        return super.getCellRenderer(row, column);
    }
}
