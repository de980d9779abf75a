package com.mathworks.widgets.grouptable;

/** Told when the children of an expansion context change, or whether it has any. */
public interface ExpansionChangeListener<T> {
    void childrenChanged(GroupingTableTransaction<T> transaction);

    void hasChildrenChanged();
}
