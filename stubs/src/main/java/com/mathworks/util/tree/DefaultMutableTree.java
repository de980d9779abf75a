/* Stand-in for the host's tree utilities: only the members this program calls. */
package com.mathworks.util.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A tree that grows by adding children, in order, under nodes it holds. */
public class DefaultMutableTree<T> implements Tree<T> {
    private final T fRoot;
    private final Map<T, List<T>> fChildren = new HashMap<T, List<T>>();
    private final Map<T, T> fParents = new HashMap<T, T>();

    public DefaultMutableTree(T root) {
        fRoot = root;
    }

    public void addChild(T parent, T child) {
        List<T> children = fChildren.get(parent);
        if (children == null) {
            children = new ArrayList<T>();
            fChildren.put(parent, children);
        }
        children.add(child);
        fParents.put(child, parent);
    }

    public T getRoot() {
        return fRoot;
    }

    public int getChildCount(T node) {
        List<T> children = fChildren.get(node);
        return children == null ? 0 : children.size();
    }

    public T getChild(T node, int index) {
        return fChildren.get(node).get(index);
    }

    public T getParent(T node) {
        return fParents.get(node);
    }
}
