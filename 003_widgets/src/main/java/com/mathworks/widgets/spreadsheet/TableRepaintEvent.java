/*
 * A table model event subtype that listeners can tell apart from other events by its class.
 */
package com.mathworks.widgets.spreadsheet;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class TableRepaintEvent extends TableModelEvent
{
    public TableRepaintEvent(final TableModel source)
    {
        // The source-only constructor reports every row and column as updated.
        super(source);
    }
}
