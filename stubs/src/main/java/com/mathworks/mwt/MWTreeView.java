/* Stand-in for the host's older AWT toolkit: only the members this program calls. */
package com.mathworks.mwt;

import com.mathworks.mwt.table.Table;

/** A table whose rows form a tree given by its tree data. */
public class MWTreeView extends Table {
}
