/*
 * Checks how SpreadsheetTable shows and edits cells, its row header, and two SpreadsheetUtils
 * helpers. shown renders one cell through a SpreadsheetCellRenderer and appends ">" for right
 * alignment or "<" otherwise, so one string captures both the text and the alignment. The table
 * sits in a SpreadsheetScrollPane, whose row header numbers the rows and selects a whole row when
 * pressed. Work on Swing components runs through Gui.onEdt.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import org.junit.Test;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SpreadsheetTest {
    static String shown(JTable table, SpreadsheetCellRenderer renderer, int row, int column) {
        JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, table.getValueAt(row, column), false, false, row, column);
        return label.getText() + (label.getHorizontalAlignment() == SwingConstants.RIGHT ? " >" : " <");
    }

    @Test
    public void formatsEditsAndHeadsTheRowsOfASpreadsheet() throws Exception {
        DefaultTableModel model = new DefaultTableModel(new Object[][]{
                {3.14159, 2, new ComplexScalar(1, -2.5)}, {true, "text", null}}, new Object[]{"A", "B", "C"});
        SpreadsheetTable table = Gui.onEdt(() -> new SpreadsheetTable(model));
        SpreadsheetScrollPane pane = Gui.onEdt(() -> new SpreadsheetScrollPane(table));
        Gui.show(pane);

        Gui.onEdt(() -> {
            SpreadsheetCellRenderer shortFormat = new SpreadsheetCellRenderer();
            // The default renderer shows doubles with four decimals and right-aligns numbers.
            assertEquals("3.1416 >", shown(table, shortFormat, 0, 0));
            assertEquals("2 >", shown(table, shortFormat, 0, 1));
            // Complex values are shown as real and imaginary parts with the sign between them, and
            // their imaginary part gets the four decimals.
            assertEquals("1 - 2.5000i >", shown(table, shortFormat, 0, 2));
            // The boolean true shows as 1, left-aligned like the text and the null cell beside it;
            // null shows as empty text.
            assertEquals("1 <", shown(table, shortFormat, 1, 0));
            assertEquals("text <", shown(table, shortFormat, 1, 1));
            assertEquals(" <", shown(table, shortFormat, 1, 2));
            // The LONG format shows 15 decimals.
            assertEquals("3.141590000000000 >", shown(table, new SpreadsheetCellRenderer(FormatIdentifier.LONG), 0, 0));

            SpreadsheetCellEditor editor = new SpreadsheetCellEditor(new JTextField());
            table.getColumnModel().getColumn(0).setCellEditor(editor);
            // A double click (click count 2) starts editing with the field holding the shown text,
            // not the raw double.
            table.editCellAt(0, 0, new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
            assertEquals("3.1416", ((JTextField) editor.getComponent()).getText());
            editor.cancelCellEditing();
            // Editing started with no event leaves the field empty.
            table.editCellAt(0, 0, null);
            assertEquals("", ((JTextField) editor.getComponent()).getText());
            editor.cancelCellEditing();
        });

        JTable rowHeader = (JTable) pane.getRowHeader().getView();
        assertEquals(2, (int) Gui.onEdt(() -> rowHeader.getRowCount()));
        // The header shows 1-based numbers, so row index 1 displays 2.
        assertEquals(2, Gui.onEdt(() -> rowHeader.getValueAt(1, 0)));
        // Adding a row to the model also lengthens the header.
        Gui.onEdt(() -> model.addRow(new Object[]{1, 2, 3}));
        assertEquals(3, (int) Gui.onEdt(() -> rowHeader.getRowCount()));

        Gui.onEdt(() -> {
            Point p = rowHeader.getCellRect(1, 0, true).getLocation();
            // Pressing a header cell selects that whole row in the table, across all three
            // columns.
            rowHeader.dispatchEvent(new MouseEvent(rowHeader, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK,
                                                   p.x + 2, p.y + 2, 1, false, MouseEvent.BUTTON1));
        });
        assertArrayEquals(new int[]{1}, Gui.onEdt(() -> table.getSelectedRows()));
        assertArrayEquals(new int[]{0, 1, 2}, Gui.onEdt(() -> table.getSelectedColumns()));

        // Splits lines on "\n" and cells on "\t", keeping every cell as a string.
        assertArrayEquals(new Object[][]{{"1", "2"}, {"3", "x"}}, SpreadsheetUtils.tabbedValuesToArray("1\t2\n3\tx"));
        // Off Windows and the Mac the paste menu item offers tabular data.
        assertEquals("Paste Tabular Data", SpreadsheetUtils.getPasteDataMenuResource());
        assertEquals("Paste tab-separated data from the clipboard", SpreadsheetUtils.getPasteDataToolTipResource());
    }
}
