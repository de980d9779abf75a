/*
 * Replacement for a part of JIDE's commercial grid library that jide-oss lacks: only the members
 * this program calls, on plain Swing.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.plaf.TableUIDelegate;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Paints a table whose cells may join into spans: the grid lines around each span and each span's
 * renderer once, over the whole span (the table's getCellRect gives a span's bounds).
 */
public class BasicCellSpanTableUIDelegate implements TableUIDelegate {
    protected final JTable table;
    protected final CellRendererPane rendererPane;

    public BasicCellSpanTableUIDelegate(JTable table, CellRendererPane rendererPane) {
        this.table = table;
        this.rendererPane = rendererPane;
    }

    public void paint(Graphics g, JComponent c) {
        final Rectangle clip = g.getClipBounds();
        if (table.getRowCount() <= 0 || table.getColumnCount() <= 0) {
            return;
        }
        int firstRow = rowAtPoint(new Point(0, clip.y));
        int lastRow = rowAtPoint(new Point(0, clip.y + clip.height - 1));
        firstRow = firstRow == -1 ? 0 : firstRow;
        lastRow = lastRow == -1 ? table.getRowCount() - 1 : lastRow;
        final TableColumn dragged = table.getTableHeader() == null ? null : table.getTableHeader().getDraggedColumn();
        final Set<Rectangle> painted = new HashSet<Rectangle>();
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                final Rectangle bounds = table.getCellRect(row, column, true);
                if (!painted.add(bounds) || !bounds.intersects(clip)) {
                    continue;
                }
                g.setColor(table.getGridColor());
                if (table.getShowVerticalLines()) {
                    g.drawLine(bounds.x + bounds.width - 1, bounds.y, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
                }
                if (table.getShowHorizontalLines()) {
                    g.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
                }
                if (table.getColumnModel().getColumn(column) != dragged) {
                    final int anchorColumn = table.columnAtPoint(bounds.getLocation());
                    final int anchorRow = table.rowAtPoint(bounds.getLocation());
                    paintCell(g, table.getCellRect(anchorRow, anchorColumn, false), anchorRow, anchorColumn);
                }
            }
        }
        if (dragged != null) {
            paintSpanDraggedArea(g, firstRow, lastRow, dragged, table.getTableHeader().getDraggedDistance());
        }
        rendererPane.removeAll();
    }

    /** The row at the point, spans aside: a span in the first column would hide the rows it covers. */
    private int rowAtPoint(Point point) {
        return table instanceof CellSpanTable ? ((CellSpanTable) table).originalRowAtPoint(point) : table.rowAtPoint(point);
    }

    /** Paints the renderer of one cell (or span) into the bounds; the cell being edited is left to its editor. */
    public void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
        if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
            return;
        }
        final TableCellRenderer renderer = table.getCellRenderer(row, column);
        final Component component = table.prepareRenderer(renderer, row, column);
        rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
    }

    /** Paints the column being dragged in the header where it is dragged to. */
    protected void paintSpanDraggedArea(Graphics g, int minRow, int maxRow, TableColumn draggedColumn, int distance) {
        int column = 0;
        while (table.getColumnModel().getColumn(column) != draggedColumn) {
            column++;
        }
        for (int row = minRow; row <= maxRow; row++) {
            final Rectangle bounds = table.getCellRect(row, column, false);
            bounds.x += distance;
            g.setColor(table.getBackground());
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            paintCell(g, bounds, row, column);
        }
    }
}
