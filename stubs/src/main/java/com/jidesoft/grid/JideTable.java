/*
 * Replacement for a part of JIDE's commercial grid library (com.jidesoft.grid) that jide-oss
 * lacks: only the members this program calls, on plain Swing.
 */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** A JTable that can give its editor the focus and keep its selection over data changes. */
public class JideTable extends JTable {
    private boolean fAlwaysRequestFocusForEditor;
    private boolean fClearSelectionOnTableDataChanges = true;

    public JideTable() {
        super();
    }

    public JideTable(TableModel model) {
        super(model);
    }

    public JideTable(TableModel model, TableColumnModel columnModel) {
        super(model, columnModel);
    }

    public JideTable(TableModel model, TableColumnModel columnModel, ListSelectionModel selectionModel) {
        super(model, columnModel, selectionModel);
    }

    public JideTable(int numRows, int numColumns) {
        super(numRows, numColumns);
    }

    public JideTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
    }

    public JideTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    /** When set, an editor that starts takes the keyboard focus, however the edit began. */
    public void setAlwaysRequestFocusForEditor(boolean always) {
        fAlwaysRequestFocusForEditor = always;
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject event) {
        final boolean editing = super.editCellAt(row, column, event);
        if (editing && fAlwaysRequestFocusForEditor && getEditorComponent() != null) {
            getEditorComponent().requestFocusInWindow();
        }
        return editing;
    }

    /** When cleared, the selected rows stay selected when the whole data changes. */
    public void setClearSelectionOnTableDataChanges(boolean clear) {
        fClearSelectionOnTableDataChanges = clear;
    }

    @Override
    public void tableChanged(TableModelEvent event) {
        final int[] selected = fClearSelectionOnTableDataChanges || selectionModel == null ? null : getSelectedRows();
        super.tableChanged(event);
        if (selected != null) {
            for (int row : selected) {
                if (row < getRowCount()) {
                    getSelectionModel().addSelectionInterval(row, row);
                }
            }
        }
    }

    /** Where the editor of the cell goes. */
    public Rectangle getEditorCellRect(int row, int column) {
        return getCellRect(row, column, false);
    }

    /** Called once a renderer component has painted a cell; a table may let go of it here. */
    public void releaseRendererComponent(TableCellRenderer renderer, int row, int column, Component component) {
    }
}
