/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JTable;

public final class TableUtils {
    private TableUtils() {
    }

    /** Sets the table's row height to fit a line of its font, with the row margin. */
    public static void adjustRowHeight(JTable table) {
        if (table.getFont() != null) {
            table.setRowHeight(table.getFontMetrics(table.getFont()).getHeight() + table.getRowMargin() + 2);
        }
    }
}
