package com.mathworks.widgets.text.mcode;

import com.mathworks.util.tree.Visitor;

import java.util.Set;
import java.util.TreeSet;

/**
 * This class provides utility methods for locating ranges of code that can be code folded, such as function help text
 * and catch blocks.
 */
public class MFoldInfoCollector
{
    private MFoldInfoCollector()
    {
    }

    /**
     * Find the range of comment lines immediately following a node of type <code>FUNCTION</code> or <code>CLASSDEF</code>.
     *
     * @param functionNode the function or classdef node
     * @return an int array with two elements: the start and end lines of the first contiguous comment block.
     *         If only one comment line is found, both elements are equal.
     *         If no comment block is found, <code>null</code> is returned
     */
    public static int[] findFunctionClassHelpBlock(final MTree.Node functionNode)
    {
        // Only FUNCTION and CLASSDEF nodes are accepted; anything else throws.
        if (functionNode.getType() != MTree.NodeType.FUNCTION &&
            functionNode.getType() != MTree.NodeType.CLASSDEF) {
            throw new IllegalArgumentException("This method should only be used with function and classdef nodes.");
        }

        final FunctionHelpVisitor visitor = new FunctionHelpVisitor(functionNode);
        MTreeUtils.visit(functionNode, visitor);
        return visitor.getCommentRange();
    }

    /**
     * Does this try have a catch node?
     *
     * @return true iff it has a catch node
     */
    public static boolean hasCatchNode(final MTree.Node tryNode)
    {
        assert tryNode.getType() == MTree.NodeType.TRY;

        MTree.Node catchNode = getCatchNode(tryNode);
        // The right child of a try may be absent or of another type, so both null and type are
        // checked.
        return catchNode != null && catchNode.getType() == MTree.NodeType.CATCH;
    }

    /**
     * Get the catch node.
     */
    static MTree.Node getCatchNode(final MTree.Node tryNode)
    {
        // The catch candidate is taken from the try node's right child and may be null.
        MTree.Node catchNode = tryNode.getRight();
        return catchNode;
    }

    /**
     * Finds the last line of a statement, which may wrap over multiple lines through continuations
     * (for example a function declaration whose arguments span two lines). This is the maximum line of the node's
     * start line and of all nodes under its left child.
     */
    static int findEndOfStatement(final MTree.Node node)
    {
        // With no left child, the statement ends on its start line.
        int retVal = node.getStartLine();

        if (node.getLeft() != null) {
            MaxLineVisitor v = new MaxLineVisitor();
            MTreeUtils.visit(node.getLeft(), v);
            retVal = Math.max(retVal, v.getMaxLine());
        }

        return retVal;
    }

    /**
     * A visitor to find a block of comments below a FUNCTION or CLASSDEF node.
     */
    private static class FunctionHelpVisitor implements Visitor<MTree.Node>
    {

        /** Lines of the <code>COMMENT</code> nodes following the declaration **/
        private Set<Integer> fCommentLines = new TreeSet<Integer>();

        /** The last line of the function/classdef declaration */
        private int fFunctionLine;

        private boolean fDone;

        FunctionHelpVisitor(final MTree.Node functionNode)
        {
            assert (functionNode.getType() == MTree.NodeType.FUNCTION || functionNode.getType() == MTree.NodeType.CLASSDEF);

            // Uses the declaration's last line, so continuation lines of the declaration aren't
            // taken as help text.
            fFunctionLine = findEndOfStatement(functionNode);
        }

        /** For each visited node, check if it's a comment associated with the function declaration */
        @Override
        public void visit(final MTree.Node node)
        {
            // Once a non-comment node past the declaration is seen, all later nodes are ignored.
            // Nodes on or before the declaration's last line, including comments there, never
            // count.
            if (!fDone) {
                int nodeLine = node.getStartLine();

                if (node.getType() == MTree.NodeType.COMMENT && nodeLine > fFunctionLine) {
                    fCommentLines.add(nodeLine);
                } else if (nodeLine > fFunctionLine) {
                    fDone = true;
                }
            }
        }

        /**
         * Get the range of the first contiguous block of comment lines collected in this visitor.
         * @return null, if no comment block was found (this means no comment was found AFTER the function declaration).
         *         Otherwise, the first and last line of the contiguous comments
         */
        private int[] getCommentRange()
        {
            if (!fCommentLines.isEmpty()) {
                int prev = -1;
                int leadingCommentLine = -1;
                // Lines come sorted from the TreeSet; the walk stops at the first gap. Lines 3, 4,
                // 5, 8 give [3, 5], and a single line 3 gives [3, 3].
                for (final Integer commentLine : fCommentLines) {
                    if (leadingCommentLine == -1) {
                        // initialize the start line
                        leadingCommentLine = commentLine;
                    } else if (commentLine > prev + 1) {
                        break;
                    }
                    prev = commentLine;
                }

                return prev >= leadingCommentLine ? new int[] {
                        leadingCommentLine, prev
                } : null;
            }

            return null;
        }
    }

    /** Finds the last line of an MTree */
    private static class MaxLineVisitor implements Visitor<MTree.Node>
    {
        /**
         * Starts at MIN_VALUE so the first visited node always sets it.
         */
        private int fMaxLine = Integer.MIN_VALUE;

        @Override
        public void visit(final MTree.Node node)
        {
            fMaxLine = Math.max(fMaxLine, Math.max(node.getStartLine(), node.getEndLine()));
        }

        private int getMaxLine()
        {
            return fMaxLine;
        }
    }

}
