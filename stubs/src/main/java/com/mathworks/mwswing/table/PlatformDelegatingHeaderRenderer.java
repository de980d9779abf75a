/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A header renderer that draws as the look and feel's own header renderer does, then lets a
 * subclass change the component in modifyRenderer.
 */
public class PlatformDelegatingHeaderRenderer implements TableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        final Component component = table.getTableHeader().getDefaultRenderer()
                .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        modifyRenderer(component, table, value, isSelected, hasFocus, row, column);
        return component;
    }

    protected void modifyRenderer(Component comp, JTable table, Object value, boolean isSelected,
                                  boolean hasFocus, int row, int column) {
    }
}
