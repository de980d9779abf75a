package com.mathworks.widgets.grouptable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the tree column of a grouping table: the indent of the row's level, the expander of an
 * expandable row in the last indent step, and then the column's own renderer. A row it renders is
 * visible, so the populator is told to look up what the row still lacks.
 */
final class GroupingTableExpanderRenderer<T> implements TableCellRenderer {
    private final GroupingTable<T> fTable;
    private GroupingTableRow<T> fRow;
    private Component fCell;

    private final JComponent fPanel = new JComponent() {
        @Override
        public void doLayout() {
            final int indent = (fRow.getLevel() + 1) * fTable.getIndent();
            fCell.setBounds(indent, 0, Math.max(0, getWidth() - indent), getHeight());
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            if (fRow.isExpandable()) {
                final Icon expander = UIManager.getIcon(fRow.isExpanded() ? "Tree.expandedIcon" : "Tree.collapsedIcon");
                if (expander != null) {
                    expander.paintIcon(this, g, fRow.getLevel() * fTable.getIndent() + (fTable.getIndent() - expander.getIconWidth()) / 2,
                            (Math.min(getHeight(), fTable.getLineHeight()) - expander.getIconHeight()) / 2);
                }
            }
        }
    };

    GroupingTableExpanderRenderer(GroupingTable<T> table) {
        fTable = table;
        fPanel.setOpaque(true);
    }

    /** The renderer of the tree column, which this one draws after the indent. */
    GroupingTableCellRenderer<T> getGroupingTableCellRenderer() {
        return (GroupingTableCellRenderer<T>) fTable.getColumnModel().getColumn(fTable.convertColumnIndexToView(0)).getCellRenderer();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        fRow = fTable.getRowAt(row);
        fTable.getGroupingModel().getPopulator().notifyVisible(fRow);
        fCell = getGroupingTableCellRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        fPanel.removeAll();
        fPanel.add(fCell);
        fPanel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return fPanel;
    }
}
