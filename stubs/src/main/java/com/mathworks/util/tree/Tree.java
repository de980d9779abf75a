/* Stand-in for the host's tree utilities: only the members this program calls. */
package com.mathworks.util.tree;

/** A tree over nodes of type T, read through its root and each node's children and parent. */
public interface Tree<T> {
    T getRoot();

    int getChildCount(T node);

    T getChild(T node, int index);

    T getParent(T node);
}
