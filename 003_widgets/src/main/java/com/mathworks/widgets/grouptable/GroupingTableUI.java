/*
 * Table UI for the grouping table, reusing JIDE's cell-span table UI with a
 * GroupingTableUIDelegate built from the table and its renderer pane.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.plaf.TableUIDelegate;
import com.jidesoft.plaf.basic.BasicCellSpanTableUI;

/**
 * UI delegate for the Grouping Table
 */
final class GroupingTableUI extends BasicCellSpanTableUI {
    protected TableUIDelegate createUIDelegate() {
        return new GroupingTableUIDelegate(table, rendererPane);
    }
}
