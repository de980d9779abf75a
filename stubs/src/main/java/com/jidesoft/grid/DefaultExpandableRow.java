/*
 * Replacement for a part of JIDE's commercial grid library (com.jidesoft.grid) that jide-oss
 * lacks: only the members this program calls, on plain Swing.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * A row with a list of children. Expanding or collapsing it tells the tree table model it belongs
 * to, which shows or hides the children.
 */
public abstract class DefaultExpandableRow implements ExpandableRow {
    /** Null for a top row; set by the parent's setChildren, cleared when the row becomes a top row. */
    DefaultExpandableRow fParent;
    private List fChildren;
    private boolean fExpanded;
    private boolean fExpandable;
    /** Set on the top rows of a model; the other rows reach it through their parents. */
    TreeTableModel<?> fModel;

    public DefaultExpandableRow() {
    }

    public DefaultExpandableRow getParent() {
        return fParent;
    }

    public int getLevel() {
        return fParent == null ? 0 : fParent.getLevel() + 1;
    }

    public List getChildren() {
        return fChildren;
    }

    /** Takes the list as the children, and becomes their parent. */
    public void setChildren(List<?> children) {
        fChildren = children;
        if (children != null) {
            for (Object child : children) {
                if (child instanceof DefaultExpandableRow) {
                    ((DefaultExpandableRow) child).fParent = this;
                }
            }
        }
    }

    public void removeAllChildren() {
        setChildren(new ArrayList<Object>());
    }

    /** Whether the row shows an expander: when marked so, or when it has children. */
    public boolean isExpandable() {
        return fExpandable || (fChildren != null && !fChildren.isEmpty());
    }

    public void setExpandable(boolean expandable) {
        fExpandable = expandable;
    }

    public boolean isExpanded() {
        return fExpanded;
    }

    public void setExpanded(boolean expanded) {
        if (fExpanded != expanded) {
            fExpanded = expanded;
            final TreeTableModel<?> model = getTreeTableModel();
            if (model != null) {
                model.expansionChanged(this);
            }
        }
    }

    TreeTableModel<?> getTreeTableModel() {
        return fParent != null ? fParent.getTreeTableModel() : fModel;
    }
}
