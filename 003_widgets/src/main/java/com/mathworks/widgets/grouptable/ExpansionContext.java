package com.mathworks.widgets.grouptable;

import com.mathworks.util.AsyncReceiver;

import javax.swing.Icon;

/** The children of one item, which an expansion provider opened for it. */
public interface ExpansionContext<T> {
    boolean hasChildren();

    /** Hands the children to the receiver, maybe on another thread, then finishes it. */
    void getChildrenAsynchronously(AsyncReceiver<T> receiver);

    /** The icon of the item while it is expanded, or null for its own icon. */
    Icon getOpenIcon(T item);

    void addListener(ExpansionChangeListener<T> listener);

    void removeListener(ExpansionChangeListener<T> listener);

    /** Reads the children again. */
    void refresh();

    void close();
}
