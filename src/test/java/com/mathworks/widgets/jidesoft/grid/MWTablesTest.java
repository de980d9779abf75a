/*
 * Checks two table classes by showing them and driving them with mouse events and paint calls. The
 * sortable table must reorder its rows on header clicks and must grow its row height with the
 * font. The cell-span table must join the cells that a SpanModel reports, both in getCellRect and
 * columnAtPoint and when it paints. Table calls run on the event thread through Gui.onEdt.
 */
package com.mathworks.widgets.jidesoft.grid;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.SpanModel;
import com.mathworks.widgets.Gui;

import org.junit.Test;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import static org.junit.Assert.assertEquals;

public class MWTablesTest {
    /**
     * Sends a press, a release and a click 5 pixels inside the given column's header cell, so the
     * header sees a whole left-button click.
     */
    private static void clickHeader(JTableHeader header, int column) {
        Rectangle r = header.getHeaderRect(column);
        for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            header.dispatchEvent(new MouseEvent(header, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
                                                r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
        }
    }

    @Test
    public void sortableTableSortsByTheClickedHeaderAndRowsFollowTheFont() throws Exception {
        MWSortableTable table = Gui.onEdt(() -> new MWSortableTable(
                new Object[][]{{"pear", 3}, {"apple", 1}, {"fig", 2}}, new Object[]{"Name", "Count"}));
        Gui.show(new javax.swing.JScrollPane(table));
        // The first click sorts by Name ascending (apple, fig, pear); the second click reverses
        // the order, which puts pear first.
        Gui.onEdt(() -> clickHeader(table.getTableHeader(), 0));
        assertEquals("apple", Gui.onEdt(() -> table.getValueAt(0, 0)));
        assertEquals("pear", Gui.onEdt(() -> table.getValueAt(2, 0)));
        Gui.onEdt(() -> clickHeader(table.getTableHeader(), 0));
        assertEquals("pear", Gui.onEdt(() -> table.getValueAt(0, 0)));

        // After the font grows to 40 points, the row height must rise above its old value and must
        // hold at least one line of the new font.
        int small = Gui.onEdt(() -> table.getRowHeight());
        Gui.onEdt(() -> table.setFont(table.getFont().deriveFont(Font.PLAIN, 40f)));
        assertEquals(true, Gui.onEdt(() -> table.getRowHeight()) > small
                && Gui.onEdt(() -> table.getRowHeight() >= table.getFontMetrics(table.getFont()).getHeight()));
    }

    /** A model whose first two columns join in every row. */
    static class SpanningModel extends DefaultTableModel implements SpanModel {
        /**
         * Two rows of three cells under the headers "1", "2" and "3".
         */
        SpanningModel() {
            super(new Object[][]{{"a", "b", "c"}, {"d", "e", "f"}}, new Object[]{"1", "2", "3"});
        }

        /**
         * For columns 0 and 1 it returns a span that starts at column 0 and covers one row and two
         * columns, so both cells of a row map to the same span; column 2 gets null and stands
         * alone.
         */
        public CellSpan getCellSpanAt(int row, int column) {
            return column < 2 ? new CellSpan(row, 0, 1, 2) : null;
        }

        public boolean isCellSpanOn() {
            return true;
        }
    }

    @Test
    public void cellSpanTableJoinsTheSpannedCells() throws Exception {
        MWCellSpanTable table = Gui.onEdt(() -> new MWCellSpanTable(new SpanningModel()));
        Gui.show(new javax.swing.JScrollPane(table));
        Gui.onEdt(() -> {
            Rectangle first = table.getCellRect(1, 0, false);
            Rectangle second = table.getCellRect(1, 1, false);
            assertEquals(first, second);
            // The joined cell's width plus one intercell spacing equals the widths of columns 0
            // and 1 together, because getCellRect with false leaves the spacing out.
            assertEquals(table.getColumnModel().getColumn(0).getWidth() + table.getColumnModel().getColumn(1).getWidth(),
                         first.width + table.getIntercellSpacing().width);
            Rectangle third = table.getCellRect(1, 2, false);
            // A point near the right edge of the joined cell lies over column 1, yet it resolves
            // to column 0, the span's first column.
            assertEquals(0, table.columnAtPoint(new Point(second.x + second.width - 2, second.y + 2)));
            assertEquals(2, table.columnAtPoint(new Point(third.x + 2, third.y + 2)));
            // Painting with spans on must finish without throwing.
            table.paint(table.getGraphics());
        });
    }

    @Test
    public void everyRowBesideARowSpanIsPainted() throws Exception {
        // The first column's cells of rows 1 and 2 join.
        SpanningModel model = new SpanningModel() {
            @Override
            public CellSpan getCellSpanAt(int row, int column) {
                // Column 0 of rows 1 and 2 returns the same span, which starts at row 1 and is two
                // rows high and one column wide; row 0 and the other columns stand alone.
                return column == 0 && row > 0 ? new CellSpan(1, 0, 2, 1) : null;
            }
        };
        // The third row gives the span its second row.
        model.addRow(new Object[]{"g", "h", "i"});
        MWCellSpanTable table = Gui.onEdt(() -> new MWCellSpanTable(model));
        Gui.show(new javax.swing.JScrollPane(table));
        List<Integer> painted = new ArrayList<>();
        // Read in the same task: the window's own paint may come after it and call the renderer again.
        List<Integer> rows = Gui.onEdt(() -> {
            // Column 1 lies beside the span, and its renderer logs each row it is asked to draw.
            table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
                @Override
                public java.awt.Component getTableCellRendererComponent(javax.swing.JTable t, Object value, boolean selected,
                                                                        boolean focus, int row, int column) {
                    painted.add(row);
                    return super.getTableCellRendererComponent(t, value, selected, focus, row, column);
                }
            });
            // Paints into an offscreen image of the table's size, so that every visible row is
            // rendered in this task.
            table.paint(new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            return new ArrayList<>(painted);
        });
        // Column 1 must be drawn for all three rows, including row 2, which lies beside the lower
        // half of the span.
        assertEquals(Arrays.asList(0, 1, 2), rows);
    }
}
