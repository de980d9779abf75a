/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

/** A header renderer that marks the column a SortedTable is sorted by with an arrow of its direction. */
public class SortedTableHeaderRenderer extends PlatformDelegatingHeaderRenderer {
    @Override
    protected void modifyRenderer(Component comp, JTable table, Object value, boolean isSelected,
                                  boolean hasFocus, int row, int column) {
        if (comp instanceof JLabel && table instanceof SortedTable) {
            final SortedTable sorted = (SortedTable) table;
            final boolean isSortColumn = sorted.getSortColumn() == table.convertColumnIndexToModel(column);
            ((JLabel) comp).setIcon(!isSortColumn ? null : UIManager.getIcon(
                    sorted.getSortDirection() == 1 ? "Table.descendingSortIcon" : "Table.ascendingSortIcon"));
        }
    }
}
