package com.mathworks.widgets.text.mcode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the native parser's part for tests: it builds an MTree the way that library does, through
 * the private node constructor and add, from a nested description of the nodes. Indexes follow the
 * library's layout (a node, its left and right subtrees, then its next sibling), so each subtree
 * fills the indexes from its node to its right tree index.
 */
final class NativeTree {
    private final MTree.NodeType fType;
    private final int fLine;
    private int fColumn = 1;
    private int fEndLine;
    private int fEndColumn = 1;
    private String fText;
    private boolean fClosed;
    private int fPosition;
    private int fEndPosition;
    private NativeTree fLeft;
    private NativeTree fRight;
    private NativeTree fNext;

    private NativeTree(MTree.NodeType type, int line) {
        fType = type;
        fLine = line;
        fEndLine = line;
    }

    /** A node starting on the one-based line; its end is on the same line until {@link #to} says otherwise. */
    static NativeTree n(MTree.NodeType type, int line) {
        return new NativeTree(type, line);
    }

    /** An ID (or other text-holding) node. */
    static NativeTree id(String text, int line) {
        return n(MTree.NodeType.ID, line).text(text);
    }

    NativeTree text(String text) {
        fText = text;
        return this;
    }

    NativeTree at(int column) {
        fColumn = column;
        return this;
    }

    NativeTree to(int endLine, int endColumn) {
        fEndLine = endLine;
        fEndColumn = endColumn;
        return this;
    }

    /** A function whose "end" keyword closes it. */
    NativeTree closed() {
        fClosed = true;
        return this;
    }

    /** Document offsets: the node's own, and the first and last its subtree covers. */
    NativeTree offsets(int position, int endPosition) {
        fPosition = position;
        fEndPosition = endPosition;
        return this;
    }

    NativeTree left(NativeTree left) {
        fLeft = left;
        return this;
    }

    NativeTree right(NativeTree right) {
        fRight = right;
        return this;
    }

    /** Siblings that follow this node, in order. */
    NativeTree then(NativeTree... siblings) {
        NativeTree last = this;
        while (last.fNext != null) {
            last = last.fNext;
        }
        for (NativeTree sibling : siblings) {
            last.fNext = sibling;
            last = sibling;
        }
        return this;
    }

    static MTree tree(NativeTree root) {
        return tree(root, true);
    }

    static MTree tree(NativeTree root, boolean valid) {
        List<NativeTree> order = new ArrayList<NativeTree>();
        List<int[]> links = new ArrayList<int[]>();
        if (root != null) {
            lay(root, -1, -1, order, links);
        }
        try {
            MTree tree = new MTree(order.size(), valid);
            Constructor<MTree.Node> make = MTree.Node.class.getDeclaredConstructor(int.class, int.class, int.class,
                    int.class, int.class, int.class, int.class, int.class, int.class, String.class, boolean.class,
                    boolean.class, int.class, int.class, int.class, int.class, int.class, int.class);
            make.setAccessible(true);
            Method add = MTree.class.getDeclaredMethod("add", MTree.Node.class);
            add.setAccessible(true);
            Field value = MTree.NodeType.class.getDeclaredField("fValue");
            value.setAccessible(true);
            for (int i = 0; i < order.size(); i++) {
                NativeTree n = order.get(i);
                int[] l = links.get(i);
                add.invoke(tree, make.newInstance(value.get(n.fType), l[0], l[1], l[2], l[3], n.fLine, n.fColumn,
                        n.fEndLine, n.fEndColumn, n.fText, n.fClosed, false, n.fPosition, 1, l[4], n.fPosition,
                        Math.max(n.fPosition, n.fEndPosition), l[5]));
            }
            return tree;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** links: left, right, next, parent, true parent, right tree index. */
    private static int lay(NativeTree n, int parent, int trueParent, List<NativeTree> order, List<int[]> links) {
        int index = order.size();
        int[] l = {-1, -1, -1, parent, trueParent, index};
        order.add(n);
        links.add(l);
        if (n.fLeft != null) {
            l[0] = lay(n.fLeft, index, index, order, links);
        }
        if (n.fRight != null) {
            l[1] = lay(n.fRight, index, index, order, links);
        }
        l[5] = order.size() - 1;
        if (n.fNext != null) {
            l[2] = lay(n.fNext, index, trueParent, order, links);
        }
        return index;
    }
}
