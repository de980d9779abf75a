package com.mathworks.widgets.grouptable;

import javax.swing.table.TableCellEditor;

/** A cell editor that is told when the table has done with it. */
public interface CloseableEditor extends TableCellEditor {
    void close();
}
