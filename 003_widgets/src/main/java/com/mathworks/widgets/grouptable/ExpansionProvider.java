package com.mathworks.widgets.grouptable;

/** Gives items children: the rows shown below an item when it is expanded. */
public interface ExpansionProvider<T> {
    /** The children of the item, or null when this provider gives it none. */
    ExpansionContext<T> openContext(T item);
}
