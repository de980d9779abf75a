/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class MJTable extends JTable {
    public MJTable(TableModel model) {
        super(model);
    }
}
