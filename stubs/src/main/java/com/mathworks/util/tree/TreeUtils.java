/* Stand-in for the host's tree utilities: only the members this program calls. */
package com.mathworks.util.tree;

import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

    /** The first node the strategy accepts, in the order of find, or null. */
    public static <T> T findSingle(Tree<T> tree, VisitStrategy<T> strategy) {
        List<T> found = new ArrayList<T>();
        find(tree, strategy, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A copy of the tree as it is now, each node converted; later changes to the tree do not show. */
    public static <S, T> Tree<T> convertSnapshot(Tree<S> tree, Converter<S, T> converter) {
        DefaultMutableTree<T> copy = new DefaultMutableTree<T>(converter.convert(tree.getRoot()));
        copyChildren(tree, tree.getRoot(), copy, copy.getRoot(), converter);
        return copy;
    }

    private static <S, T> void copyChildren(Tree<S> tree, S node, DefaultMutableTree<T> copy, T copied,
                                            Converter<S, T> converter) {
        for (int i = 0; i < tree.getChildCount(node); i++) {
            S child = tree.getChild(node, i);
            T copiedChild = converter.convert(child);
            copy.addChild(copied, copiedChild);
            copyChildren(tree, child, copy, copiedChild, converter);
        }
    }

    /**
     * The tree below the given node, read through a tree whose own root is not known: the node is
     * the root, and its parent is not part of the tree.
     */
    public static <T> Tree<T> createWithUnknownRoot(final T root, final Tree<T> tree) {
        return new Tree<T>() {
            public T getRoot() {
                return root;
            }

            public int getChildCount(T node) {
                return tree.getChildCount(node);
            }

            public T getChild(T node, int index) {
                return tree.getChild(node, index);
            }

            public T getParent(T node) {
                return node == root ? null : tree.getParent(node);
            }
        };
    }
}
