/* Stand-in for the host's tree utilities: only the members this program calls. */
package com.mathworks.util.tree;

import com.mathworks.util.Predicate;

import java.util.Collection;

public final class TreeUtils {
    private TreeUtils() {
    }

    /** The nearest enclosing component of the type, or null. */
    public static <C> C findAncestorComponent(java.awt.Component component, Class<C> type) {
        return type.cast(javax.swing.SwingUtilities.getAncestorOfClass(type, component));
    }

    /** A predicate that accepts every node. */
    public static <T> Predicate<T> yes() {
        return new Predicate<T>() {
            public boolean accept(T node) {
                return true;
            }
        };
    }

    /** Adds the nodes the strategy accepts to the result, root first, depth first, children in order. */
    public static <T> void find(Tree<T> tree, VisitStrategy<T> strategy, Collection<? super T> result) {
        find(tree, tree.getRoot(), strategy, result);
    }

    private static <T> void find(Tree<T> tree, T node, VisitStrategy<T> strategy, Collection<? super T> result) {
        if (strategy.accepts(node)) {
            result.add(node);
        }
        for (int i = 0; i < tree.getChildCount(node); i++) {
            find(tree, tree.getChild(node, i), strategy, result);
        }
    }
}
