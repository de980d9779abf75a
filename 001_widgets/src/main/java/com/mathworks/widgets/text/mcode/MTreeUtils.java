package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Cache;
import com.mathworks.util.tree.Visitor;

import java.io.File;
import java.io.IOException;

/**
 * Static helpers for walking MTree nodes and for moving among the IF, IFHEAD, ELSEIF and ELSE
 * nodes of an if statement.
 */
public class MTreeUtils
{
    /**
     * Builds a cache whose loader parses the file given as key into an MTree. maxSize is passed to
     * the Cache unchanged.
     */
    public static Cache<File, MTree> createCache(final int maxSize)
    {
        return new Cache<File, MTree>(new Cache.Loader<File, MTree>() {
            @Override
            public MTree load(File key) throws IOException
            {
                // An IOException from parsing propagates out of load.
                return MTree.parse(key);
            }
        }, maxSize);
    }

    /**
     * Starts from the root and also covers every node reached through its getNext chain, each with
     * its whole subtree.
     */
    public static void visit(MTree tree, Visitor<MTree.Node> visitor)
    {
        if (tree == null) {
            throw new IllegalArgumentException("'tree' cannot be null");
        }
        if (visitor == null) {
            throw new IllegalArgumentException("'visitor' cannot be null");
        }
        doVisit(tree.getRoot(), visitor);
    }

    /**
     * Perform a depth first visit of the subtree represented by 'root', which
     * must not be null. The visitation order is top-to-bottom followed by
     * left-to-right
     */
    public static void visit(MTree.Node root, Visitor<MTree.Node> visitor)
    {
        if (root == null) {
            throw new IllegalArgumentException("'tree' cannot be null");
        }
        if (visitor == null) {
            throw new IllegalArgumentException("'visitor' cannot be null");
        }

        // Pre-order: a node is visited before its children, and the left chain with all its
        // subtrees comes before the right chain.
        visitor.visit(root);
        if (root.getLeft() != null) {
            doVisit(root.getLeft(), visitor);
        }
        if (root.getRight() != null) {
            doVisit(root.getRight(), visitor);
        }
    }

    /**
     * Visits root and each sibling reached through getNext, in order. A null root visits nothing.
     * Recursion depth follows nesting depth, not the number of siblings.
     */
    private static void doVisit(MTree.Node root, Visitor<MTree.Node> visitor)
    {
        MTree.Node cur = root;
        while (cur != null) {
            visit(cur, visitor);
            cur = cur.getNext();
        }
    }

    /**
     * @param ifNode
     *            The parent node of the if condition node (not the if head)
     * @return MTree Node that represents the if head (condition)
     */
    public static MTree.Node getIfConditionNode(MTree.Node ifNode)
    {
        // Parent if node -> left if head node (condition) node
        return getIfheadNode(ifNode).getLeft();
    }

    /**
     * @param ifNode
     *            The parent node of the if condition node (not the if head)
     * @return MTree Node that represents the if body
     */
    public static MTree.Node getIfBodyNode(MTree.Node ifNode)
    {
        // Parent if node -> if head node's right (body) node
        return getIfheadNode(ifNode).getRight();
    }

    /**
     * @param ifNode
     *            The parent node of the if condition node (not the if head)
     * @return MTree Node for the first subsequent ELSEIF or ELSE clause or null
     *         if none exists
     */
    public static MTree.Node getElseNodeFromIf(MTree.Node ifNode)
    {
        // The IFHEAD's next sibling is the first ELSEIF or ELSE clause.
        return getNextElse(getIfheadNode(ifNode));
    }

    /**
     * @param elseNode
     *            The parent node, which must be either ELSE or ELSEIF
     * @return MTree Node for the first subsequent ELSEIF or ELSE clause or null
     *         if none exists
     */
    public static MTree.Node getElseNodeFromElse(MTree.Node elseNode)
    {
        MTree.NodeType type = elseNode.getType();
        if (!type.equals(MTree.NodeType.ELSE)
                && !type.equals(MTree.NodeType.ELSEIF)) {
            throw new IllegalArgumentException("Node '" + elseNode
                    + "' is not of type ELSE or ELSEIF.");
        }
        return getNextElse(elseNode);
    }

    /**
     * The assertion only runs when assertions are enabled; otherwise any next node is returned as
     * is.
     */
    private static MTree.Node getNextElse(MTree.Node curNode)
    {
        // Sibling node should be next elseif or else clause or null
        MTree.Node sibling = curNode.getNext();
        assert (sibling == null || sibling.getType().equals(MTree.NodeType.ELSE) || sibling
                .getType().equals(MTree.NodeType.ELSEIF)) : "The next node from an if should be null, else, or elseif";
        return sibling;
    }

    /**
     * @return Node that represents outer head of if clause
     */
    public static MTree.Node getIfheadNode(MTree.Node ifNode)
    {
        // Throws for a node that is not IF; a null node fails here on the getType call.
        if (!ifNode.getType().equals(MTree.NodeType.IF)) {
            throw new IllegalArgumentException("Node '" + ifNode
                    + "' is not of type IF.");
        }
        MTree.Node ifHeadNode = ifNode.getLeft();
        assert (ifHeadNode.getType().equals(MTree.NodeType.IFHEAD)) : "Left child of IF should be IFHEAD";
        return ifHeadNode;
    }

    private MTreeUtils()
    {
    }
}
