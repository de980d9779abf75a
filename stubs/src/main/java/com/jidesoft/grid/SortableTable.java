/*
 * Replacement for a part of JIDE's commercial grid library (com.jidesoft.grid) that jide-oss
 * lacks: only the members this program calls, on plain Swing.
 */
package com.jidesoft.grid;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** A table that sorts its rows by the column whose header is clicked; a second click reverses it. */
public class SortableTable extends CellSpanTable {
    public SortableTable() {
        super();
        setSortable(true);
    }

    public SortableTable(TableModel model) {
        super(model);
        setSortable(true);
    }

    public SortableTable(TableModel model, TableColumnModel columnModel) {
        super(model, columnModel);
        setSortable(true);
    }

    public SortableTable(TableModel model, TableColumnModel columnModel, ListSelectionModel selectionModel) {
        super(model, columnModel, selectionModel);
        setSortable(true);
    }

    public SortableTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        setSortable(true);
    }

    public SortableTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        setSortable(true);
    }

    public SortableTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        setSortable(true);
    }

    /** Turns sorting by header clicks on or off; off shows the rows in model order. */
    public void setSortable(boolean sortable) {
        setAutoCreateRowSorter(sortable);
        if (!sortable) {
            setRowSorter(null);
        }
    }
}
