package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Helper class that has methods for finding nodes related to the definition
 * of a function. "Related nodes" includes such things as the help comment block
 * and the end of the function. All of the methods are accessible statically and this
 * class has no state.<br><br>
 *
 * This class is used by the code folding initializer code, however it can be used
 * for different purposes.
 */
public class MFoldInfoCollector {

    /**
     * Stateless helper with static methods only.
     */
    private MFoldInfoCollector(){}

    /**
     * Returns the coordinates of the help comment block for a function or class.
     * Note that this method does not check whether the help comment
     * block has already been included into an existing block, such as a code region.
     * @param n the node whose help block we want to return. This
     * node must not be null.
     * @return a int[] with two elements containing the start and end lines of
     * the help block or null if no help block can be found.
     * @throws IllegalArgumentException if n is null or is not a function or class node.
     */
    public static int[] findFunctionClassHelpBlock(MTree.Node n) {
        Validate.notNull(n, "function node should not be null.");
        NodeType nodeType = n.getType();
        Validate.isTrue(nodeType.isClass() || nodeType.isFunction(),
                "This method should only be used with function and classdef nodes.");

        int[] result = null;

        // In Classdefs and functions the comment is underneath the method node.
        if(MTreeUtils.isType(n, NodeType.CLASSDEF, NodeType.FUNCTION)){
            result = getCommentRangeBelow(n);
        } else {
            // Otherwise the comment is above the node.
            result = getCommentRangeAbove(n);
        }
        return result;
    }

    /**
     * Finds the coordinates of a comment block below a node. To be a valid help comment
     * block it has to start after the end of the node's declaration and consist of
     * comments on consecutive lines.
     * @param function a node for which we want to obtain the comment block range.
     * @return null if a comment block could not be found, otherwise
     * return the coordinates of the comment block.
     */
    private static int[] getCommentRangeBelow(MTree.Node function) {
        int[] commentBlock = null;
        List<MTree.Node> children = function.getBody().getListOfNextNodes();
        for(MTree.Node n : children){
            if(!n.getType().isComment()){
                // The first non-comment body node ends the search.
                break;
            }
            int start = n.getStartLine();
            // A comment counts only when it starts after the last declaration line. Comments on
            // the declaration lines themselves are skipped.
            if (commentBlock == null && start > MFoldInfoCollector.findEndOfStatement(function)) {
                commentBlock = new int[] { start, start };
            } else if (commentBlock == null) {
                // Comments on the declaration lines are skipped.
                continue;
            } else if (start > commentBlock[1] + 1) {
                break; // no more comments lines OR further away...
            }
            commentBlock[1] = start;
        }
        return commentBlock;
    }

     /**
     * Finds the coordinates of a comment block above a node. To be a valid help comment
     * block there has to be no whitespace between the block and the start of the node and ends at
     * the row above the start of the node.
     * @param function a node for which we want to obtain the comment block range.
     * @return null if a comment block could not be found, otherwise
     * return the coordinates of the comment block.
     */
    private static int[] getCommentRangeAbove(MTree.Node function) {
        int[] commentBlock = null;
        MTree.Node previous = function.getPrevious();
        while(previous.getType().isComment()){
            int commentStartLine = previous.getStartLine();
            // The first comment must be on the line directly above the node. Example: a node on
            // line 10 needs a comment on line 9.
            if(commentBlock == null && commentStartLine == function.getStartLine() - 1){
                commentBlock = new int[] { commentStartLine, commentStartLine };
            } else if(commentBlock != null
                    && commentStartLine == commentBlock[0] - 1){
                commentBlock[0] = commentStartLine;
            } else { // no more comments OR the previous node is not adjacent to this block, so stop looking.
                break;
            }
            previous = previous.getPrevious();
        }
        return commentBlock;
    }

    /**
     * Checks whether a try node has a catch node attached to it.
     * @param tryNode the try node to check.
     * @return true if the tryNode has a catch node attached to it.
     */
    public static boolean hasCatchNode(Node tryNode) {
        assert tryNode.getType() == NodeType.TRY;
        Node catchNode = getCatchNode(tryNode);
        // The right child may be missing or of another type, so both the null check and the type
        // check are needed.
        return catchNode != null && catchNode.getType() == NodeType.CATCH;
    }

    /**
     * Gets the node where the optional catch node of the <i>try</i> node is stored.
     * Note that this method does not do any checking of the node type.<br><br>
     * @param tryNode the node from which to retrieve the catch block.
     */
    static Node getCatchNode(Node tryNode) {
        return tryNode.getRight();
    }

    /**
     * Finds the end of this statement (the start of the body for a statement).
     * @param function the function node
     */
    static int findEndOfStatement(Node function) {
        Node left = function.getLeft();
        Node rightMost = left.getRightmostNode();
        // The declaration can span several lines. Taking the later of the node's start and the
        // rightmost declaration node's start covers continued declarations.
        return Math.max(function.getStartLine(), rightMost.getStartLine());
    }
}
