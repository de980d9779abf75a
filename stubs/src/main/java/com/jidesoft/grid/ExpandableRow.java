/*
 * Replacement for a part of JIDE's commercial grid library (com.jidesoft.grid) that jide-oss
 * lacks: only the members this program calls, on plain Swing.
 */
package com.jidesoft.grid;

import java.util.List;

/** A row that may hold child rows, shown below it while it is expanded. */
public interface ExpandableRow extends Row {
    List getChildren();

    boolean isExpandable();

    boolean isExpanded();

    void setExpanded(boolean expanded);
}
