/*
 * Paints a GroupingTable whose span model has cell spans switched on, and hands every other case
 * to the JIDE base delegate. paint turns the clip rectangle into an inclusive range of rows and
 * columns. paintSpanGrid then draws grid lines that skip the inner edges of spanned cells, and
 * paintSpanCells renders each span once and each plain cell once. Each cell that paintSpanCells
 * renders goes through paintCell, which gives the column's GroupingTableCellRenderer the cell's
 * bounds only for that one render. The _paintedCell set is shared state: paintSpanCells clears it
 * at the start of each pass and fills it as it paints.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.SpanModel;
import com.jidesoft.plaf.basic.BasicCellSpanTableUIDelegate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * UI Delegate class for the {@link GroupingTable}. It extends JIDE's
 * <code>BasicCellSpanTableUIDelegate</code>, adding special handling for
 * {@link GroupingTableRow GroupingTableRows} and for when columns are dragged.
 */
final class GroupingTableUIDelegate extends BasicCellSpanTableUIDelegate {
    /**
     * The table and rendererPane fields used throughout this class are inherited from the base
     * delegate, which receives them here.
     */
    GroupingTableUIDelegate(JTable table, CellRendererPane rendererPane) {
        super(table, rendererPane);
    }

    /**
     * Similar to the {@link BasicCellSpanTableUIDelegate}, but sets the cell
     * rectangle in the renderer.
     * @param cellRect is the drawing area for this cell.
     * @param row     the row of the cell to render, where 0 is the first row
     * @param column  the column of the cell to render, where 0 is the first column
     */
    @Override
    public void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
        // Painting is skipped only when this cell is being edited and cellRect equals the editor's
        // rectangle. A cell drawn at a different rectangle, as a span anchor drawn in a sub-cell's
        // area can be, is still painted.
        if (table.isEditing() && table.getEditingRow() == row &&
                table.getEditingColumn() == column) {
            // Do not draw it, so that the cell renderer and the cell editor do not overlap.
            Rectangle editingRect = ((JideTable) table).getEditorCellRect(row, column);
            if (cellRect != null && cellRect.equals(editingRect)) {
                return;
            }
        }

        if (cellRect == null) {
            return;
        }

        TableCellRenderer renderer = table.getCellRenderer(row, column);
        if (renderer == null) {
            return;
        }
        
        // Notify the target column's cell renderer of where it should render itself within the table.
        GroupingTable groupingTable = (GroupingTable) table;
        GroupingTableRow groupingRow = groupingTable.getRowAt(row);
        // The table must be a GroupingTable, and the renderer stored on the column must be a
        // GroupingTableCellRenderer, or these casts throw ClassCastException. The renderer the
        // table returned above is the one that actually paints.
        GroupingTableCellRenderer groupingRenderer = (GroupingTableCellRenderer) groupingTable.getColumnModel().getColumn(column).getCellRenderer();
        // For a span, row and column are the anchor's, so the renderer gets the anchor's row
        // together with the rectangle that paintSpanCells looked up for the sub-cell being
        // visited.
        groupingRenderer.setCellRect(groupingTable, groupingRow, column, cellRect);
        
        // The rectangle is set before the renderer is prepared and painted, and it is cleared only
        // after painting, so the renderer can use it at both steps.
        Component component = table.prepareRenderer(renderer, row, column);
        // The final true asks CellRendererPane to validate the component before painting it.
        rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y,
                cellRect.width, cellRect.height, true);
        // Only a JideTable gets the component handed back; a plain JTable has no release step.
        if (table instanceof JideTable) {
            ((JideTable) table).releaseRendererComponent(renderer, row, column, component);
        }
        
        // Ensure we don't hold on to a bounds rect that might stick around forever.
        groupingRenderer.setCellRect(null, null, 0, null);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        // Tables without cell spans take the base painting path unchanged.
        if (!(table instanceof CellSpanTable)) {
            super.paint(g, c);
            return;
        }
        
        CellSpanTable spanTable = (CellSpanTable) table;
        TableModel tableModel = spanTable.getSpanModel();
        // The span-aware path runs only when the span model is a SpanModel with spans turned on;
        // otherwise the else branch falls back to the base paint.
        if (tableModel instanceof SpanModel && ((SpanModel) tableModel).isCellSpanOn()) {
            Rectangle clip = g.getClipBounds();

            // getBounds is in the parent's coordinates, so it is moved to the origin to match the
            // clip, which is in the table's own coordinates.
            Rectangle bounds = table.getBounds();
            bounds.y = 0;
            bounds.x = 0;

            // An empty table, or a clip outside the table, paints nothing, not even grid lines.
            if (table.getRowCount() <= 0 || table.getColumnCount() <= 0 ||
                    !bounds.intersects(clip)) {
                return;
            }

            Point upperLeft = clip.getLocation();
            // The lower-right corner is the clip's last pixel, hence the -1. With a clip of
            // (0,30,100,40) it is (99,69); with 20-pixel rows that falls in row 3, while (0,30)
            // falls in row 1.
            Point lowerRight = new Point(clip.x + clip.width - 1,
                    clip.y + clip.height - 1);

            int upperRow = spanTable.originalRowAtPoint(upperLeft);
            int lowerRow = spanTable.originalRowAtPoint(lowerRight);

            // A point outside the rows gives -1. The upper bound then falls back to row 0 and the
            // lower bound to the last row, so a clip reaching below the last row still paints down
            // to the end.
            if (upperRow == -1) {
                upperRow = 0;
            }
            if (lowerRow == -1) {
                lowerRow = table.getRowCount() - 1;
            }

            // In right-to-left layout, column 0 sits at the right, so the smallest visible column
            // index lies under the clip's right edge. The corners are swapped so that upperColumn
            // stays the smaller index.
            boolean isLeftToRight = spanTable.getComponentOrientation().isLeftToRight();
            int upperColumn = spanTable.originalColumnAtPoint((isLeftToRight ?
                upperLeft : lowerRight));
            int lowerColumn = spanTable.originalColumnAtPoint((isLeftToRight ?
                lowerRight : upperLeft));

            if (upperColumn == -1) {
                upperColumn = 0;
            }
            if (lowerColumn == -1) {
                lowerColumn = table.getColumnCount() - 1;
            }

            // The grid is drawn first and the cells after it; both calls take inclusive ranges.
            paintSpanGrid(g, upperRow, lowerRow, upperColumn, lowerColumn);
            paintSpanCells(g, upperRow, lowerRow, upperColumn, lowerColumn);
        }
        else {
            super.paint(g, c);
        }
    }

    /**
     * Paint the grid lines within <I>aRect</I>, using the grid
     * color set with <I>setGridColor</I>.  Draws grid lines on
     * the right and bottom edges of each cell in <I>aRect</I>.
     * For span cell, only paint its right and bottom edges.
     */
    private void paintSpanGrid(Graphics g, int minRow, int maxRow,
            int minColumn, int maxColumn) {
        CellSpanTable spanTable = (CellSpanTable)table;

        // damagedArea joins the first and last cell rectangles, spacing included. Its corner is
        // where the line loops start counting widths and heights.
        Rectangle minCell = spanTable.originalGetCellRect(minRow, minColumn, true);
        Rectangle maxCell = spanTable.originalGetCellRect(maxRow, maxColumn, true);
        Rectangle damagedArea = minCell.union(maxCell);

        SpanModel spanModel = (SpanModel)spanTable.getSpanModel();

        boolean isLeftToRight = spanTable.getComponentOrientation().isLeftToRight();

        g.setColor(spanTable.getGridColor());

        // Vertical lines are drawn one row segment at a time, so a row whose cell lies inside a
        // span, but not in its last column, gets no segment. A span at column 2 with columnSpan 3
        // covers columns 2 to 4, and 2+3-1=4 is the only column where its rows get a line.
        if (spanTable.getShowVerticalLines()) {
            TableColumnModel cm = spanTable.getColumnModel();
            int tableHeight = damagedArea.y;
            int cellHeight = 0;
            boolean drawPartial;

            if (isLeftToRight) {
                int x = damagedArea.x;
                for (int column = minColumn; column <= maxColumn; column++) {
                    tableHeight = damagedArea.y;
                    // x moves past the column before drawing, so x-1 is the column's last pixel.
                    // With damagedArea.x 0 and widths 50 and 80, lines fall at 49 and 129.
                    x = x + cm.getColumn(column).getWidth();

                    for (int row = minRow; row <= maxRow; row++) {
                        CellSpan cellSpan = spanTable.getCellSpanAt(spanModel, row, column);

                        // Span cell should only render vertical line on its right side
                        if (cellSpan == null || // no span cell
                                (column == (cellSpan.getColumn() + cellSpan.getColumnSpan() - 1))) { // yes, it is span cell
                            drawPartial = true;
                        }
                        else {
                            drawPartial = false;
                        }
                        cellHeight = spanTable.getRowHeight(row);
                        if (drawPartial) {
                            g.drawLine(x - 1, tableHeight, x - 1,
                                tableHeight + cellHeight - 1);
                        }

                        // tableHeight grows by every row's height, drawn or not, so each segment
                        // stays aligned with its own row.
                        tableHeight += cellHeight;
                    }
                }
            }
            else {
                // Right-to-left: x starts at the right edge of the damaged area and steps left by
                // each width. The line at x-1 lies one pixel left of the column's left edge.
                int x = damagedArea.x + damagedArea.width;
                for (int column = minColumn; column <= maxColumn; column++) {

                    tableHeight = damagedArea.y;
                    x = x - cm.getColumn(column).getWidth();

                    for (int row = minRow; row <= maxRow; row++) {

                        CellSpan cellSpan = spanTable.getCellSpanAt(spanModel, row, column);
                        // Span cell should only render vertical line at its last column
                        if (cellSpan == null || // no span cell
                                (column == (cellSpan.getColumn() + cellSpan.getColumnSpan() - 1))) { // yes, it is span cell
                            drawPartial = true;
                        }
                        else {
                            drawPartial = false;
                        }
                        cellHeight = spanTable.getRowHeight(row);
                        if (drawPartial) {
                            g.drawLine(x - 1, tableHeight, x - 1,
                                tableHeight + cellHeight - 1);
                        }
                        tableHeight += cellHeight;
                    }

                }
            }
        }

        g.setColor(spanTable.getGridColor());
        if (spanTable.getShowHorizontalLines()) {
            int y = damagedArea.y;
            for (int row = minRow; row <= maxRow; row++) {
                int x = (isLeftToRight ? damagedArea.x : damagedArea.x +
                    damagedArea.width );
                // y moves past the row before drawing, so the line at y-1 is that row's bottom
                // pixel row.
                y += spanTable.getRowHeight(row);

                // A per-row grid color overrides the table's. Otherwise the table color is set
                // again, so an earlier row's override does not carry on into this row.
                Color gridColor = spanTable.getGridColor(row);
                if (gridColor != null) {
                    g.setColor(gridColor);
                }
                else {
                    g.setColor(spanTable.getGridColor());
                }

                for (int column = minColumn; column <= maxColumn; column++) {

                    CellSpan cellSpan = spanTable.getCellSpanAt(spanModel, row, column);
                    // Only the last row of a span gets a bottom line. A span anchored at row 5
                    // with rowSpan 2 gets one only in row 5+2-1=6.
                    boolean drawPartial;
                    // Span cell should only render horizontal line on its bottom
                    if (cellSpan == null || // no span cell
                            (row == cellSpan.getRow() + cellSpan.getRowSpan() - 1)) { // yes, it is span cell
                        drawPartial = true;
                    }
                    else {
                        drawPartial = false;
                    }
                    int cellWidth = spanTable.getColumnModel().getColumn(column).getWidth();

                    if (drawPartial) {
                        // Left-to-right lines run rightward from x across the cell width;
                        // right-to-left lines run leftward from x.
                        if (isLeftToRight) {
                            g.drawLine(x, y - 1, x + cellWidth - 1, y - 1);
                        }
                        else {
                            g.drawLine(x, y - 1, x - cellWidth - 1, y - 1);
                        }
                    }

                    // x advances whether or not a line was drawn, so later columns stay aligned.
                    if (isLeftToRight) {
                        x += cellWidth;
                    }
                    else {
                        x -= cellWidth;
                    }
                }
            }
        }
    }
    
    /**
     * Row and column key for _paintedCell; two Cells are equal when both coordinates match.
     * hashCode 29*row+column gives (1,0) and (0,29) the same hash of 29, but equals still keeps
     * them apart.
     */
    private class Cell {

        int row, column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public int hashCode() {
            return 29 * this.row + this.column;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Cell) {
                Cell c = (Cell) o;
                return this.row == c.row && this.column == c.column;
            }
            return (super.equals(o));
        }
    }
    /**
     * Raw set of Cell keys. During one paintSpanCells pass it holds the anchors of spans already
     * rendered and the plain cells already painted.
     */
    private Set _paintedCell = new HashSet();

    private void addPaintedCell(Cell cell) {
        this._paintedCell.add(cell);
    }

    private boolean isCellPainted(Cell cell) {
        return this._paintedCell.contains(cell);
    }
    
    /**
     * For span cell, only invoke its cellRenderer once, within the area of
     * the first sub-cell reached.
     */
    private void paintSpanCells(Graphics g, int minRow, int maxRow, int minColumn,
            int maxColumn) {

        JTableHeader th = table.getTableHeader();
        // draggedColumn is null when the table has no header or no column is being dragged.
        TableColumn draggedColumn = (th == null ? null : th.getDraggedColumn());

        TableColumnModel cm = table.getColumnModel();
        CellSpanTable spanTable = (CellSpanTable)table;
        SpanModel spanModel = (SpanModel)((CellSpanTable)table).getSpanModel();

        // Clearing per pass is needed; otherwise cells recorded in an earlier repaint would be
        // skipped now.
        _paintedCell.clear();

        // Both orientation branches run the same loops in the same order; where each cell lands on
        // screen comes from the rectangle getCellRect returns.
        if (table.getComponentOrientation().isLeftToRight()) {
            for (int row = minRow; row <= maxRow; row++) {
                for (int column = minColumn; column <= maxColumn; column++) {
                    CellSpan cellSpan = spanTable.getCellSpanAt(spanModel, row, column);
                    if (cellSpan != null) {
                        // span cell
                        int r = cellSpan.getRow();
                        int c = cellSpan.getColumn();
                        Cell cell = new Cell(r, c);
                        // All sub-cells of a span share the anchor's key, so once the span is
                        // painted its remaining sub-cells are skipped.
                        if (isCellPainted(cell)) {
                            // painted
                            continue;
                        }
                        // A span is rendered at the first visited sub-cell that shares its anchor
                        // row or anchor column, or that lies below an anchor row above the painted
                        // range. It is passed the anchor's row and column, so the
                        // renderer shows the anchor's value.
                        if (r == row || c == column || r < minRow) {
                            // A span anchored at (3,1) covering rows 3 to 5 and columns 1 to 2,
                            // repainted with minRow 4, is first reached at (4,1). r is not 4, but
                            // c equals 1, so it is painted there in the rectangle of (4,1).
                            Rectangle cellRect = table.getCellRect(row, column, false);

                            // Cells in the dragged column are skipped here, and the span's anchor
                            // is not recorded. A later sub-cell of the same span in another column
                            // that meets the condition above can then paint it.
                            if (cm.getColumn(column) != draggedColumn) {
                                paintCell(g, cellRect, r, c);
                                addPaintedCell(cell);
                            }
                        }
                    }
                    else {
                        // no span cell
                        Rectangle cellRect = table.getCellRect(row, column, false);

                        if (cm.getColumn(column) != draggedColumn) {
                            // Plain cells are keyed by their own coordinates rather than an
                            // anchor.
                            Cell cell = new Cell(row, column);
                            if (!isCellPainted(cell)) {
                                paintCell(g, cellRect, row, column);
                                addPaintedCell(cell);
                            }
                        }
                    }
                }
            }
        }
        else {
            for (int row = minRow; row <= maxRow; row++) {
                for (int column = minColumn; column <= maxColumn; column++) {
                    CellSpan cellSpan = spanTable.getCellSpanAt(spanModel, row, column);
                    if (cellSpan != null) {
                        // span cell
                        int r = cellSpan.getRow();
                        int c = cellSpan.getColumn();
                        Cell cell = new Cell(r, c);
                        if (isCellPainted(cell)) {
                            // painted
                            continue;
                        }
                        if (r == row || c == column || r < minRow) {
                            Rectangle cellRect = table.getCellRect(row, column, false);

                            if (cm.getColumn(column) != draggedColumn) {
                                paintCell(g, cellRect, r, c);
                                addPaintedCell(cell);
                            }
                        }
                    }
                    else {
                        // no span cell
                        Rectangle cellRect = table.getCellRect(row, column, false);

                        if (cm.getColumn(column) != draggedColumn) {
                            Cell cell = new Cell(row, column);
                            if (!isCellPainted(cell)) {
                                paintCell(g, cellRect, row, column);
                                addPaintedCell(cell);
                            }
                        }
                    }
                }
            }
        }

        // The dragged column is painted last, shifted by the header's drag distance, so it is
        // drawn over the cells painted above.
        if (draggedColumn != null) {
            paintSpanDraggedArea(g, minRow, maxRow, draggedColumn, th.getDraggedDistance());
        }

        // Removing all components drops the renderer components that painting left inside the
        // pane.
        rendererPane.removeAll();
    }
}
