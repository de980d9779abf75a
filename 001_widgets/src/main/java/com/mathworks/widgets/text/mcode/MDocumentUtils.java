package com.mathworks.widgets.text.mcode;

import com.mathworks.util.tree.Visitor;
import com.mathworks.widgets.text.DocumentUtils;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * This class provides utility methods for navigating quickly through an {@link MTree}
 * representing a MATLAB code document.
 * <p>
 * <b>EDT invocation</b>: some of these methods access the document directly and must be called on the EDT.
 */
public class MDocumentUtils
{

    private MDocumentUtils()
    {
    }
    
    /**
     * Get the mcode document's MTree.
     */
    public static MTree getMTree(final BaseDocument document)
    {
        // Trees come from MTreeBaseDocumentCache, keyed by document; MEditorUI.cleanup removes
        // this document's entry.
        return MTreeBaseDocumentCache.getMTree(document);
    }

    /**
     * Finds the first function name in the MTree. If there are no functions in the tree, returns null.
     */
    public static String getFirstFunctionName(final MTree tree)
    {
        // The visitor keeps only the first FUNCTION in visit order and ignores later ones.
        FirstOccurenceVisitor visitor = new FirstOccurenceVisitor(MTree.NodeType.FUNCTION);
        MTreeUtils.visit(tree, visitor);
        final MTree.Node node = visitor.getFirstNode();
        return node == null ? null : getFunctionName(node);
    }

    /**
     * Get the function name of the first function beginning on the specified line.
     * 
     * @param tree the tree to search in
     * @param line the zero-based index of the line at which the function begins
     * @return the name of the function that began at the specified line, or null if none was found
     */
    public static String getFunctionName(final MTree tree, final int line)
    {
        final List<MTree.Node> functionNodes = tree.findAsList(MTree.NodeType.FUNCTION);
        for (final MTree.Node node : functionNodes) {
            // Node start lines are one-based while the parameter is zero-based, so line 0 matches
            // start line 1. The first match in findAsList order wins.
            if (node.getStartLine() == line + 1) {
                return getFunctionName(node);
            }
        }

        return null;
    }

    /**
     * Get the name of the function that contains the position specified by <code>offset</code> in the provided
     * <code>document</code>.
     * <p>
     * Any nodes that aren't really functions will cause an assert.
     * <p>
     * This method must be called on the EDT.
     *
     * @return the name of the function that contains the specified position, or null if none was found (for example,
     *         when not in a function)
     */
    public static String getContainingFunctionName(final List<MTree.Node> potentialFunctionNodes, //
                                                   final BaseDocument document, //
                                                   final int offset) throws BadLocationException
    {
        // Checked only when assertions are enabled; otherwise a call off the EDT goes unnoticed.
        assert (SwingUtilities.isEventDispatchThread()) : "This method must be called on the EDT";

        MTree.Node earliestFunction = null;
        for (MTree.Node node : potentialFunctionNodes) {
            assert (node.getType() == MTree.NodeType.FUNCTION) : "List should only contain functions";

            // Converts the one-based start line to the zero-based row index. A result of -1 means
            // the row isn't in the document, and the node is then skipped.
            final int start = Utilities.getRowStartFromLineOffset(document, node.getStartLine() - 1);
            final int end = findEndOfFunction(document, node);

            if (start == -1 || end == -1) {
                continue;
            }

            // Start columns are one-based: a function at column 5 on a row starting at offset 100
            // begins at offset 104.
            final int startFunction = start + node.getStartColumn() - 1;
            // Both bounds are inclusive, so an offset exactly on the start or end counts as
            // inside.
            if (startFunction <= offset && end >= offset) {
                if (earliestFunction == null) {
                    earliestFunction = node;
                } else {
                    // Replaces the kept node when this one starts at or after it. Among nested
                    // functions containing the offset, the one starting last, the innermost, wins;
                    // on equal starts the later list entry wins. If the kept node's row can't be
                    // found, it stays.
                    final int previousStart = Utilities.getRowStartFromLineOffset(document, earliestFunction.getStartLine() - 1);
                    if (previousStart != -1 && startFunction >= previousStart + earliestFunction.getStartColumn() - 1) {
                        earliestFunction = node;
                    }

                }
            }

        }

        return earliestFunction == null ? null : getFunctionName(earliestFunction);
    }

    /**
     * Get the name of the function that contains the position specified by <code>offset</code> in the provided
     * <code>document</code>.
     * <p>
     * This method must be called on the EDT.
     *
     * @return the name of the function that contains the specified position, or null if none was found (for example,
     *         when not in a function)
     */
    public static String getContainingFunctionName(final BaseDocument document, //
                                                   final int offset) throws BadLocationException
    {
        final List<MTree.Node> functionList = getMTree(document).findAsList(MTree.NodeType.FUNCTION);
        return getContainingFunctionName(functionList, document, offset);
    }

    /**
     * Get the zero-based line numbers where the function names begin in a MATLAB code document. Nested functions are
     * included: the result will be <code>Arrays.sort</code>ed.
     */
    public static int[] getFunctionStartLines(final MTree tree)
    {
        final List<MTree.Node> list = tree.findAsList(MTree.NodeType.FUNCTION);
        final int[] result = new int[list.size()];

        // This is only the index into result, not a line number.
        int line = 0;
        for (MTree.Node node : list) {
            // Stored zero-based, one less than the node's start line.
            result[line++] = node.getStartLine() - 1;
        }

        // Sorting makes the result ascending whatever order findAsList returns.
        Arrays.sort(result);
        return result;
    }

    /**
     * Find the end of an old-style function. This method is necessary because old-style functions don't have an
     * explicit end. It looks through all of the nodes of the function to find the maximum line at which there is a node
     * that isn't a comment.
     *
     * @param node the function node
     * @return the one-based line number where the function ends, or 0 for empty functions.
     */
    public static int findEndOfOldStyleFunction(final MTree.Node node)
    {
        // Rejects functions with an explicit end; those are handled by findEndOfFunction through
        // getEndLine.
        if (node.getType() != MTree.NodeType.FUNCTION || node.hasEnd()) {
            throw new IllegalArgumentException("This method should only be used with old-style function nodes.");
        }

        final FunctionVisitor visitor = new FunctionVisitor(node);
        MTreeUtils.visit(node, visitor);

        // Returns 0 when the function holds no non-comment node besides itself.
        return visitor.getMaxLine();
    }
    
    /**
     * Find the end of a function.
     *
     * @param node the function node
     * @return the character offset where the function ends
     */
    static int findEndOfFunction(final BaseDocument document, final MTree.Node node) throws BadLocationException
    {
        assert (SwingUtilities.isEventDispatchThread()) : "This method must be called on the EDT";
        
        int end;
        if (node.getType() != MTree.NodeType.FUNCTION) {
            throw new IllegalArgumentException("This method should only be used with function nodes.");
        }
        
        if(node.hasEnd()) {
            // Function that uses end node
            final int start = Utilities.getRowStartFromLineOffset(document, node.getEndLine() - 1);
            // Row start plus end column: a row starting at offset 200 with end column 3 gives 203.
            // The result is -1 if the end row can't be found.
            end = start == -1 ? -1 : start + node.getEndColumn();
        } else {
            // Old-style function (without end node)
            end = DocumentUtils.getRowEndFromLine(document, Math.max(node.getStartLine(), findEndOfOldStyleFunction(node)) - 1);
        }
        
        return end;
    }

    /**
     * Given a function node, return the name from the function declaration line.
     */
    private static String getFunctionName(final MTree.Node node)
    {
        assert (node.getType() == MTree.NodeType.FUNCTION);

        // Expects the name as the left child of the right child of the function's left child.
        MTree.Node idNode = node.getLeft();
        idNode = idNode.getRight().getLeft();
        assert (idNode.getType() == MTree.NodeType.ID) : "Expected to find an ID node with the function name";
        return idNode.getText();
    }

    /**
     * Finds the first class name in the tree. If no classes exist in the tree, null is returned.
     */
    public static String getFirstClassName(final MTree tree)
    {
        // Find the first class definition
        final FirstOccurenceVisitor visitor = new FirstOccurenceVisitor(MTree.NodeType.CLASSDEF);
        MTreeUtils.visit(tree, visitor);
        // confirm a classdef node was found
        final MTree.Node classNode = visitor.getFirstNode();
        // Null when the tree has no classdef.
        if (classNode == null) {
            return null;
        }
        // Find the node containing the name of the class
        MTree.Node idNode = classNode.getLeft().getRight();
        // the name may be nested one level further down
        if (idNode.getLeft() != null) {
            idNode = idNode.getLeft();
        }
        assert (idNode.getType() == MTree.NodeType.ID) : "Expected to find an ID node with the class name";
        return idNode.getText();
    }

    /**
     * A visitor which looks through the nodes of a function to find the maximum line that has a node.
     */
    private static class FunctionVisitor implements Visitor<MTree.Node>
    {

        private MTree.Node fStartNode;
        /**
         * Starts at 0, which is what an empty function reports.
         */
        private int fMaxLine;

        FunctionVisitor(final MTree.Node startNode)
        {
            fStartNode = startNode;
        }

        @Override
        public void visit(final MTree.Node node)
        {
            // ignore the start node, and comments (which can be before the end of a function)
            if (node != fStartNode && node.getType() != MTree.NodeType.COMMENT && node.getType() != MTree.NodeType.BLOCK_COMMENT) {
                // Uses both start and end lines because a node can span several lines.
                fMaxLine = Math.max(fMaxLine, Math.max(node.getStartLine(), node.getEndLine()));
            }
        }

        private int getMaxLine()
        {
            return fMaxLine;
        }
    }

    /** Gets the name of the first class or function in the passed in tree, if one exists. */
    public static String getDefaultFilename(MTree tree)
    {
        String className = getFirstClassName(tree);
        // A class name takes precedence over any function name.
        return (className != null) ? className : getFirstFunctionName(tree);
    }

    /** A visitor which looks through the nodes of a tree to find the first node with the specified type. */
    private static class FirstOccurenceVisitor implements Visitor<MTree.Node>
    {
        private MTree.Node fFirstNode;
        private final MTree.NodeType fNodeType;

        private FirstOccurenceVisitor(final MTree.NodeType type)
        {
            fNodeType = type;
        }

        public void visit(final MTree.Node node)
        {
            // Once a match is stored, later matching nodes are ignored, though the traversal still
            // visits them.
            if (fFirstNode == null && node.getType() == fNodeType) {
                fFirstNode = node;
            }
        }

        private MTree.Node getFirstNode()
        {
            return fFirstNode;
        }
    }

    /**
     * Returns the multi-line code that heads up to <code>position</code> in <code>document</code>.
     * <p>
     * This method must be called on the EDT.
     */
    public static String getStatementUpToPosition(final BaseDocument document, int position) throws BadLocationException
    {
        assert (SwingUtilities.isEventDispatchThread()) : "This method must be called on the EDT";

        int lineStart = MTokenUtils.getMLineStart(document, position);
        // Excludes the character at position; returns an empty string when position is the line
        // start.
        String statementToPosition = document.getText(lineStart, position - lineStart);

        return statementToPosition;
    }

}
