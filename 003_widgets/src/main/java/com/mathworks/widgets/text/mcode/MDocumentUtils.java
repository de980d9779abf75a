package com.mathworks.widgets.text.mcode;

import com.mathworks.util.tree.Visitor;
import com.mathworks.widgets.text.DocumentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * Utility methods to support MDocuments.
 */
public class MDocumentUtils {
    /**
     * Static utilities only; not instantiable.
     */
    private MDocumentUtils() { }
    
    /**
     * Get the parse tree associated with this document from the document cache.
     *
     * @param doc the document
     * @return the cached tree
     */
    public static MTree getMTree(BaseDocument doc) {
        return MTreeBaseDocumentCache.getMTree(doc);
    }
    
    /**
     * Get the name of the first function in the parse tree.
     * 
     */
    public static String getFirstFunctionName(MTree tree) {
        MTree.Node functionNode = getFirstFunctionNode(tree);
        return (functionNode == null) ? null : getFunctionName(functionNode);
    }
    
    /**
     * Get the function definition name of the function on the requested line.
     * @param tree       the parse tree
     * @param zeroBasedLine   a zero-based line number
     * @return the function definition name or null if no name is found
     */
    public static String getFunctionName(MTree tree, int zeroBasedLine) {
        for (MTree.Node function : tree.findAsList(MTree.NodeType.FUNCTION)) {
            // Tree lines are one-based, so a zero-based request of 4 matches a function whose
            // start line is 5. If several functions share that line, the first in list order wins.
            if (function.getStartLine() == (zeroBasedLine + 1)) {
                return getFunctionName(function);
            }
        }

        return null;
    }
    
    /**
     * Get the name of the containing function definition that contains <code>offset</code>
     * @param  functions the list of function nodes to iterate through
     * @param  doc    the document
     * @param  offset a document offset (from the beginning of the document)
     * @throws BadLocationException
     * @return the function name or null if no name is found
     */
    public static String getContainingFunctionName(List<MTree.Node> functions, BaseDocument doc, int offset) throws BadLocationException {
        // Checked only when assertions are enabled.
        assert SwingUtilities.isEventDispatchThread() : "This method must be called on the EDT";

        MTree.Node containingFunction = null;
        for (MTree.Node function : functions) {
            assert function.getType() == MTree.NodeType.FUNCTION : "List should only contain functions";
            // The tree line is one-based while the row lookup is zero-based. A result of -1 means
            // the line is not in the document, and such functions are skipped.
            int functionLineOffset = Utilities.getRowStartFromLineOffset(doc, function.getStartLine() - 1);
            final int functionEnd = findEndOfFunction(doc, function);
            if ((functionLineOffset == -1) || (functionEnd == -1)) {
                continue;
            }
            
            // Start columns are one-based: a row starting at offset 120 with column 5 gives offset
            // 124.
            int functionStartOffset = functionLineOffset + function.getStartColumn() - 1;
            // if function is before the position or past the position, look at another one
            if ((functionStartOffset > offset) || (functionEnd < offset)) {
                continue;
            }
            
            if (containingFunction == null) {
                containingFunction = function;
            } else {
                int containingFunctionLineOffset = Utilities.getRowStartFromLineOffset(doc, containingFunction.getStartLine() - 1);
                // If the current match's start cannot be resolved, it is kept and the candidate is
                // dropped.
                if (containingFunctionLineOffset == -1) {
                    continue;
                }

                int containingFunctionStartOffset = containingFunctionLineOffset + containingFunction.getStartColumn() - 1;
                // When functions nest, the one starting later is the inner one and replaces the
                // current match. With >=, equal starts go to the later function in the list. The
                // result is the innermost function containing the offset.
                if (functionStartOffset >= containingFunctionStartOffset) {
                    containingFunction = function;
                }
            }
        }

        return (containingFunction == null) ? null : getFunctionName(containingFunction);
    }
    
    /**
     * Get the name of the function definition that contains <code>offset</code>
     * @param doc     the document
     * @param offset  a document offset (from the beginning of the document)
     * @throws BadLocationException 
     * @return the function name or null if no name is found
     */
    public static String getContainingFunctionName(BaseDocument doc, int offset) throws BadLocationException {
        MTree tree = MTreeBaseDocumentCache.getMTree(doc);
        return getContainingFunctionName(tree.findAsList(MTree.NodeType.FUNCTION), doc, offset);
    }
    
    /**
     * Find the end offset of a function definition in an MTree. If the function definition
     * has no "end" token, this method will use an internal sub-visitor to determine
     * the max line of the function.
     * @param doc the document
     * @param function the node of type FUNCTION
     * @return max (rel to start of doc) offset of the containing function, -1 if the doc line offset is bad
     */
    static int findEndOfFunction(BaseDocument doc, MTree.Node function) throws BadLocationException {
        assert SwingUtilities.isEventDispatchThread() : "This method must be called on the EDT";
        if (function.getType() != MTree.NodeType.FUNCTION) {
            throw new IllegalArgumentException("This method should only be used with function nodes.");
        }
        
        int functionEnd;
        if (function.hasEnd()) {
            int lineOffset = Utilities.getRowStartFromLineOffset(doc, function.getEndLine() - 1);
            // For a function with an "end" token, the end offset is the row start of the end line
            // plus the end column. For example, row start 300 and column 3 give 303.
            functionEnd = (lineOffset == -1) ? lineOffset : (lineOffset + function.getEndColumn());
        } else {
            // If function doesn't have an end, one won't be found...so we use the MTree
            // to find it. We use a visitor and look for the max line
            functionEnd = DocumentUtils.getRowEndFromLine(doc, Math.max(function.getStartLine(), findEndOfOldStyleFunction(function)) - 1);
        }
        
        return functionEnd;
    }
    
    /**
     * Get the function definition name.
     * @param function the function definition
     * @return the function name
     */
    private static String getFunctionName(MTree.Node function) {
        assert function.getType() == MTree.NodeType.FUNCTION;
        // The name is always taken from function.left.right.left, which must be an ID node.
        MTree.Node functionNameOwner = function.getLeft().getRight().getLeft();
        assert (functionNameOwner.getType() == MTree.NodeType.ID) : "Expected to find an ID node with the function name";
        return functionNameOwner.getText();
    }
    
    /**
     * Get the argument names for the function.
     * @param function the function definition
     * @return the list of arguments, each from left-to-right order.
     */
    private static List<String> getFunctionArgumentList(MTree.Node function) {
        assert function.getType() == MTree.NodeType.FUNCTION;
        MTree.Node functionNameOwner = function.getLeft().getRight().getLeft();
        assert (functionNameOwner.getType() == MTree.NodeType.ID) : "Expected to find an ID node with the function name";

        // Arguments hang off the right of the same node that holds the name, and further arguments
        // follow through getNext. With no arguments the list is empty, not null.
        MTree.Node argument = function.getLeft().getRight().getRight();
        List<String> arguments = new ArrayList<String>();
        if (argument == null) {
            return arguments;
        }
        
        arguments.add(argument.getText());
        
        while (argument.getNext() != null) {
            argument = argument.getNext();
            arguments.add(argument.getText());
        }
        
        return arguments;
    }
    
    /**
     * Get the argument names for this tree if it's for a function definition, otherwise null.
     * @param tree    the parse tree
     * @return the list of arguments, each from left-to-right order.
     */
    public static List<String> getFirstFunctionArgumentList(MTree tree) {
        MTree.Node functionNode = getFirstFunctionNode(tree);
        // Returns null when there is no function at all, and an empty list when the first function
        // takes no arguments.
        return (functionNode == null) ? null : getFunctionArgumentList(functionNode);
    }
    
    /**
     * Get the name of the class
     * @param tree Parse tree of the document
     * @return Name of the class
     */
    public static String getFirstClassName(MTree tree) {
        FirstOccurenceVisitor v = new FirstOccurenceVisitor(MTree.NodeType.CLASSDEF);
        MTreeUtils.visit(tree, v);
        MTree.Node classNode = v.getFirstNode();
        if (classNode == null) {
            return null;
        }
        
        MTree.Node classIdContainer = classNode.getLeft().getRight();
        // If the node under classdef.left.right has a left child, the name is read from that child
        // instead.
        if (classIdContainer.getLeft() != null) {
            classIdContainer = classIdContainer.getLeft();
        }
        assert (classIdContainer.getType() == MTree.NodeType.ID) : "Expected to find an ID node with the class name";
        return classIdContainer.getText();
    }
    
    /**
     * If the function does not have a terminating "end" (i.e. is old-style) we need to find
     * the last line of the function. To do this, visit the subtree of the function and take
     * the maximum line of its non-comment nodes.
     * @param function the function definition node (which should not have an "end" keyword)
     */
    public static int findEndOfOldStyleFunction(MTree.Node function) {
        // Functions with an "end" token are rejected, since their end comes from the token
        // position.
        if (function.getType() != MTree.NodeType.FUNCTION || function.hasEnd()) {
            throw new IllegalArgumentException("This method should only be used with old-style function nodes.");
        }
        
        FunctionVisitor functionVisitor = new FunctionVisitor(function);
        MTreeUtils.visit(function, functionVisitor);
        return functionVisitor.getMaxLine();
    }
    
    /**
     * This subclass is used to visit a function parse tree and find the last line of the function.
     * Comment nodes are skipped. This is only used in cases where there is a function with no
     * function-ending statement.
     */
    private static class FunctionVisitor implements Visitor<MTree.Node> {
        private int fMaxLine;
        private MTree.Node fStartNode;
        
        FunctionVisitor(MTree.Node startNode) {
            fStartNode = startNode;
        }
        
        public void visit(MTree.Node node) {
            // Skip the start node itself and any comment nodes
            if (node != fStartNode && !isCommentNode(node)) {
                // A node may span lines, so both its start and end lines are considered. The
                // result stays 0 if no node qualifies.
                fMaxLine = Math.max(fMaxLine, Math.max(node.getStartLine(), node.getEndLine()));
            }
        }
        
        private static boolean isCommentNode(MTree.Node node) {
            return (node.getType() == MTree.NodeType.CELL_TITLE) || (node.getType() == MTree.NodeType.COMMENT) ||
                (node.getType() == MTree.NodeType.BLOCK_COMMENT);
        }
        
        private int getMaxLine() {
            return fMaxLine;
        }
    }

    /**
     * Get the name of the class or name of the first function available in the tree 
     * whichever is available
     * @param tree
     * @return name of the class or function, can be null.
     */
    public static String getDefaultFilename(MTree tree) {
        String className = getFirstClassName(tree);
        // A class name takes precedence over a function name.
        return (className != null ? className : getFirstFunctionName(tree));
    }

    private static MTree.Node getFirstFunctionNode(MTree tree) {
        FirstOccurenceVisitor v = new FirstOccurenceVisitor(MTree.NodeType.FUNCTION);
        MTreeUtils.visit(tree, v);
        return v.getFirstNode();
    }

    private static class FirstOccurenceVisitor implements Visitor<MTree.Node> {

        private MTree.Node fFirstNode;
        private final MTree.NodeType fNodeType;

        private FirstOccurenceVisitor(MTree.NodeType nodeType) {
            fNodeType = nodeType;
        }

        public void visit(MTree.Node node) {
            // Only the first matching node in visit order is kept. Later nodes are still visited
            // but ignored.
            final boolean hasFoundFirstFunction = fFirstNode != null;
            if (hasFoundFirstFunction || node.getType() != fNodeType) {
                return;
            }

            fFirstNode = node;
        }

        private MTree.Node getFirstNode() {
            return fFirstNode;
        }
    }

    public static String getStatementUpToPosition(BaseDocument doc, int position) throws BadLocationException {
        assertOnEdt();

        int mStatementStart = MTokenUtils.getMLineStart(doc, position);
        // The result is empty when the position is the start of the statement.
        return doc.getText(mStatementStart, position - mStatementStart);
    }

    /**
     * @param document to get function names from
     * @param line is a zero based line number
     * @return function name
     */
    public static String getFunctionName(final BaseDocument document, final int line) {
        assertOnEdt();

        return getFunctionName(getMTree(document), line);
    }

    /**
     * @return a list of function names in the passed in document
     */
    public static List<String> getFunctionNames(final BaseDocument document) {
        assertOnEdt();

        // The lines come back sorted ascending, and each name is resolved by its own scan over the
        // function nodes.
        final int[] functionLines = getZeroBasedLineNumbersOfFunctions(document);
        final List<String> functionNames = new ArrayList<String>();

        for (int line : functionLines) {
            functionNames.add(getFunctionName(document, line));
        }

        return functionNames;
    }

    /**
     * @param document that functions will be found on
     * @return an array of line numbers containing functions.
     */
    public static int[] getZeroBasedLineNumbersOfFunctions(final BaseDocument document) {
        assertOnEdt();

        // The freshly built array is converted in place from one-based to zero-based lines.
        final int[] zeroBasedFunctionLines = getOneBasedLineNumbersOfFunctions(document);
        for (int i = 0; i < zeroBasedFunctionLines.length; i++) {
            zeroBasedFunctionLines[i]--;
        }

        return zeroBasedFunctionLines;
    }

    /**
     * @return an array of line numbers containing functions.
     */
    public static int[] getOneBasedLineNumbersOfFunctions(final BaseDocument document) {
        final List<MTree.Node> functionNodes = getMTree(document).findAsList(MTree.NodeType.FUNCTION);
        final int[] functionLines = new int[functionNodes.size()];

        int functionIndex = 0;
        for (MTree.Node functionNode : functionNodes) {
            functionLines[functionIndex++] = functionNode.getStartLine();
        }

        // Sorting makes the result follow document order without relying on the order of
        // findAsList.
        Arrays.sort(functionLines);

        return functionLines;
    }

    public static int getFunctionLineNumber(final BaseDocument document, String functionName) {
        assertOnEdt();

        // Null and empty names are checked separately so each failure gets its own message.
        Validate.notNull(functionName, "The function name cannot be null.");
        Validate.notEmpty(functionName, "The function name cannot be empty.");

        final int[] functionLines = getZeroBasedLineNumbersOfFunctions(document);
        int functionLine = -1;

        for (int line : functionLines) {
            // There is no early exit, so if two functions share a name the one on the highest line
            // is returned.
            if (functionName.equals(getFunctionName(document, line))) {
                
                functionLine = line;
            }
        }

        /*
         * If no function of that name is found, return -1.
         */
        return functionLine;
    }

    private static void assertOnEdt() {
        assert SwingUtilities.isEventDispatchThread() : "This method must be run on the EDT.";
    }
}
