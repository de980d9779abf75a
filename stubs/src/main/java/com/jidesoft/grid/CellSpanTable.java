/*
 * Replacement for a part of JIDE's commercial grid library (com.jidesoft.grid) that jide-oss
 * lacks: only the members this program calls, on plain Swing.
 */
package com.jidesoft.grid;

import com.jidesoft.plaf.basic.BasicCellSpanTableUI;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table whose model may join cells into spans (SpanModel): a span is drawn once over all its
 * cells, and a point anywhere in it hits its top left cell.
 */
public class CellSpanTable extends JideTable {
    public CellSpanTable() {
        super();
    }

    public CellSpanTable(TableModel model) {
        super(model);
    }

    public CellSpanTable(TableModel model, TableColumnModel columnModel) {
        super(model, columnModel);
    }

    public CellSpanTable(TableModel model, TableColumnModel columnModel, ListSelectionModel selectionModel) {
        super(model, columnModel, selectionModel);
    }

    public CellSpanTable(int numRows, int numColumns) {
        super(numRows, numColumns);
    }

    public CellSpanTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
    }

    public CellSpanTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        setUI(new BasicCellSpanTableUI());
    }

    /** The model that gives the spans. */
    public TableModel getSpanModel() {
        return getModel();
    }

    /** The span of the cell in the given span model; subclasses may give other spans. */
    public CellSpan getCellSpanAt(SpanModel spanModel, int row, int column) {
        return spanModel.getCellSpanAt(row, column);
    }

    /** The span over the cell, or null when spans are off or the cell stands alone. */
    private CellSpan getSpanAt(int row, int column) {
        final TableModel model = getSpanModel();
        if (row < 0 || column < 0 || !(model instanceof SpanModel) || !((SpanModel) model).isCellSpanOn()) {
            return null;
        }
        return getCellSpanAt((SpanModel) model, row, column);
    }

    /** The grid line color of one row; null for the table's grid color. */
    public Color getGridColor(int row) {
        return null;
    }

    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        final CellSpan span = getSpanAt(row, column);
        if (span == null) {
            return super.getCellRect(row, column, includeSpacing);
        }
        final Rectangle first = super.getCellRect(span.getRow(), span.getColumn(), includeSpacing);
        return first.union(super.getCellRect(span.getRow() + span.getRowSpan() - 1,
                span.getColumn() + span.getColumnSpan() - 1, includeSpacing));
    }

    @Override
    public int rowAtPoint(Point point) {
        final CellSpan span = getSpanAt(super.rowAtPoint(point), super.columnAtPoint(point));
        return span == null ? super.rowAtPoint(point) : span.getRow();
    }

    @Override
    public int columnAtPoint(Point point) {
        final CellSpan span = getSpanAt(super.rowAtPoint(point), super.columnAtPoint(point));
        return span == null ? super.columnAtPoint(point) : span.getColumn();
    }

    /** The row at the point, spans aside. */
    public int originalRowAtPoint(Point point) {
        return super.rowAtPoint(point);
    }

    /** The column at the point, spans aside. */
    public int originalColumnAtPoint(Point point) {
        return super.columnAtPoint(point);
    }

    /** The bounds of the single cell, spans aside. */
    public Rectangle originalGetCellRect(int row, int column, boolean includeSpacing) {
        return super.getCellRect(row, column, includeSpacing);
    }
}
