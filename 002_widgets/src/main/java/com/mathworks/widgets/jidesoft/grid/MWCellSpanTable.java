/*
 * Extends the JIDE cell span table so that each of its seven constructors builds the table through
 * the matching superclass constructor and then runs one shared setup step. That step makes editors
 * always request focus and fits the row height through TableUtils. Overriding setFont refits the
 * row height whenever the font changes later, so callers need no extra call after setting a font.
 */
package com.mathworks.widgets.jidesoft.grid;

import com.jidesoft.grid.CellSpanTable;
import com.mathworks.mwswing.TableUtils;

import java.awt.Font;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Class to provide default renderer and behavior for a cell span table.
 */
public class MWCellSpanTable extends CellSpanTable
{
    public MWCellSpanTable()
    {
        super();
        initialize();
    }

    public MWCellSpanTable(TableModel model)
    {
        super(model);
        initialize();
    }

    public MWCellSpanTable(TableModel model, TableColumnModel columnModel)
    {
        super(model, columnModel);
        initialize();
    }

    public MWCellSpanTable(TableModel model, TableColumnModel columnModel, ListSelectionModel selectionModel)
    {
        super(model, columnModel, selectionModel);
        initialize();
    }

    public MWCellSpanTable(int numRows, int numColumns)
    {
        super(numRows, numColumns);
        initialize();
    }

    public MWCellSpanTable(Vector<?> rowData, Vector<?> columnNames)
    {
        // The wildcard vectors are cast to raw Vector before being handed to the superclass
        // constructor.
        super((Vector) rowData, (Vector) columnNames);
        initialize();
    }

    public MWCellSpanTable(final Object[][] rowData, final Object[] columnNames)
    {
        super(rowData, columnNames);
        initialize();
    }

    /**
     * Called last in every constructor, so the table is fully built before its row height is
     * fitted.
     */
    private void initialize()
    {
        setAlwaysRequestFocusForEditor(true);
        TableUtils.adjustRowHeight(this);
    }

    @Override
    public void setFont(final Font font)
    {
        // The new font is applied first, so the row height is refitted only once that font is in
        // place.
        super.setFont(font);
        TableUtils.adjustRowHeight(this);
    }
}
