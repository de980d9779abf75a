package com.mathworks.widgets.text.mcode;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * Miscellaneous helper functions that deal with retrieval of information
 * from an open document.
 */
public class MDocumentUtils {

    /**
     * Holds static methods only.
     */
    private MDocumentUtils() {}

    /**
     * Gets the current abstract syntax tree associated with an open
     * document, as provided by {@link MTreeBaseDocumentCache}.
     *
     * @param document a document from which we wish to obtain the tree.
     * @return the tree for the document.
     */
    public static MTree getMTree(BaseDocument document){
        return MTreeBaseDocumentCache.getMTree(document);
    }

    /**
     * Returns the name of the <strong>first</strong> top-level function defined
     * in a tree.
     *
     * @param tree - tree from which to obtain the function name from.
     * This tree should be non-null.
     * @return the name of the first function or null if no function is defined.
     */
    public static String getFirstFunctionName(MTree tree){
        MTree.Node functionNode = getFirstFunctionNode(tree);
        return functionNode == null ? null : getFunctionName(functionNode);
    }

    /**
     * Checks whether the file contains functions.
     * @param document a document containing the current function.
     * @return true if the file contains a function and it is a Script file.
     */
    public static boolean hasFunctionInScript(BaseDocument document){
        assert SwingUtilities.isEventDispatchThread();

        MTree tree = getMTree(document);
        // An invalid tree reports false even if the text contains functions.
        if(!tree.isValid()){
            return false;
        }
        boolean hasFunction = getFirstFunctionNode(tree) != null;
        boolean isScriptFile = tree.getFileType() == MTree.FileType.ScriptFile;
        return hasFunction && isScriptFile;
    }

    /**
     * Finds the name of the function declared on a given line number. If more than one function is
     * declared on the given line number, the first one found in the tree is returned.
     *
     * @param tree - the tree containing the functions that we want to find the names for.
     * @param lineNum - the zero based line number of the function we wish to find the name of.
     * @return the name or null if no function name was found on the given lineNum.
     */
    public static String getFunctionName(MTree tree, int lineNum){
        // Lines from the tree are one-based. The first match in findAsList order wins.
        for(MTree.Node n : tree.findAsList(NodeType.FUNCTION)){
            if(n.getStartLine() == lineNum + 1){
                // This accounts for lineNum being a zero-based line index.
                return getFunctionName(n);
            }
        }
        return null;
    }

    /**
     * Gets the name of the function that surrounds an index. If no function
     * surrounds the given index we return null. If there are nested functions
     * that surround an index we return the name of the <strong>innermost</strong>
     * function (i.e. the surrounding function that starts last).<br><br>
     *
     * This method has to be run on the EDT.<br><br>
     *
     * @param functions a list of function nodes that we would like to check, in source order.
     * If the list is empty we return null.
     *
     * @param document - the document that we want to look for a function name in.
     *
     * @param caret - an index into the <strong>document</strong> parameter.
     *
     * @return the name of the innermost function that surrounds caret or null if no
     * function is found.
     *
     * @throws BadLocationException if a function location is not valid in document.
     */
    public static String getContainingFunctionName(List<MTree.Node> functions,
                                                   BaseDocument document, int caret) throws BadLocationException {

        assert SwingUtilities.isEventDispatchThread() : "This method must be called on the EDT";
        MTree.Node current = null;
        for(MTree.Node f : functions) {
            assert f.getType() == NodeType.FUNCTION : "List should only contain functions";
            // Tree lines and columns are one-based and document rows are zero-based. Example: a
            // function on line 3 at column 5 whose row starts at offset 40 begins at offset 44.
            int startOffset = Utilities.getRowStartFromLineOffset(document, f.getStartLine() - 1);
            int endOffset = findEndOfFunction(document, f);
            // Functions whose start or end row cannot be found in this document are ignored.
            if (startOffset == -1 || endOffset == -1) {
                continue;
            }
            startOffset = startOffset + f.getStartColumn() - 1;
            // Check if this function surrounds the caret.
            if (startOffset <= caret && endOffset >= caret) {
                if (current == null) {
                    current = f;
                } else {
                    // Prefer the function that starts later, i.e. the more deeply nested one.
                    int startOffsetCurrent = Utilities.getRowStartFromLineOffset(document, current.getStartLine() - 1);
                    // If the current function's row cannot be resolved, it is kept.
                    if (startOffsetCurrent != -1) {
                        startOffsetCurrent += current.getStartColumn() - 1;
                        // On equal start offsets the function later in the list replaces the
                        // earlier one.
                        if (startOffset >= startOffsetCurrent) {
                            current = f;
                        }
                    }
                }
            }
        }
        return current == null ? null : getFunctionName(current);
    }

    /**
     * Overload of {@link #getContainingFunctionName(List, BaseDocument, int)}.
     * @param document the document to look in.
     * @param caret an index within the document.
     * @return the containing function's name, null if no function is found.
     * @throws BadLocationException if a function location is not valid in the document.
     */
    public static String getContainingFunctionName(BaseDocument document, int caret) throws BadLocationException {
        MTree tree = MTreeBaseDocumentCache.getMTree(document);
        List<MTree.Node> functions = tree.findAsList(NodeType.FUNCTION);
        return getContainingFunctionName(functions, document, caret);
    }

    /**
     * Finds the ending offset of a function node. If the function is terminated with
     * an 'end' keyword then the result is the offset of the end column of this keyword, or -1
     * if its row cannot be found. In the case of old-style functions we return the end of the
     * row found by {@link #findEndOfOldStyleFunction(com.mathworks.widgets.text.mcode.MTree.Node)}.<br><br>
     *
     * This method should be called from the EDT.
     *
     * @param document a document containing the function, not necessarily the one
     * that it was parsed from.
     * @param n a <strong>function</strong> node in a parsed tree.
     * @return the index of the end of the function node <strong>n</strong>.
     * @throws BadLocationException if the column information was invalid
     */
    static int findEndOfFunction(BaseDocument document, MTree.Node n) throws BadLocationException {
        assert SwingUtilities.isEventDispatchThread() : "This method must be called on the EDT";
        if(n.getType() != MTree.NodeType.FUNCTION){
            throw new IllegalArgumentException("This method should only be used with function nodes.");
        }
        int endOffset = -1;
        if(n.hasEnd()){
            // The end line is one-based, hence the -1 to get a zero-based row.
            endOffset = Utilities.getRowStartFromLineOffset(document, n.getEndLine() - 1);
            if (endOffset != -1) {
                // Unlike the start column, the end column is added without subtracting 1. For
                // example, row start 100 and end column 3 give 103.
                endOffset = endOffset + n.getEndColumn();
            }
        } else {
            // The max keeps the end from lying before the declaration line. The -1 converts the
            // result to a zero-based row.
            int endRow = Math.max(n.getStartLine(),
                    findEndOfOldStyleFunction(n)) - 1;
            endOffset = DocumentUtils.getRowEndFromLine(document, endRow);
        }
        return endOffset;
    }

    private static String getFunctionName(MTree.Node n){
        assert n.getType() == MTree.NodeType.FUNCTION;
        return n.getFunctionName().getText();
    }

    /**
     * Returns the argument list of a function, which is all of the
     * arguments declared within the function's parentheses. If the
     * function has no arguments then an empty list is returned.
     * @param functionNode a node containing the function that we wish to check
     * for arguments.
     * @return a non-null list containing all of the arguments.
     * @throws IllegalArgumentException if functionNode is null or is not a function.
     */
    public static List<String> getFunctionArgumentList(MTree.Node functionNode) {
        Validate.notNull(functionNode);
        Validate.isTrue(functionNode.getType().isFunction(), "Input node must be a function");
        List<String> argumentList = new ArrayList<String>();
        List<Node> argumentNodes = functionNode.getInputArguments();
        for(MTree.Node argumentNode : argumentNodes) {
            // An argument node of type NOT is reported as "~" instead of its own text.
            String argText = argumentNode.getType().equals(NodeType.NOT) ? "~" : argumentNode.getText();
            argumentList.add(argText);
        }
        return argumentList;
    }

    /**
     * Returns the argument list of the first function in the tree, which is all of the
     * arguments declared within the first function's parentheses. If the
     * function has no arguments then an empty list is returned.
     * @param tree - tree from which to obtain the function name from.
     * This tree should be non-null.
     * @return a list containing all of the arguments, or null if the tree has no function.
     */
    public static List<String> getFirstFunctionArgumentList(MTree tree) {
        MTree.Node functionNode = getFirstFunctionNode(tree);
        return functionNode == null ? null : getFunctionArgumentList(functionNode);
    }

    /**
     * Determines whether a given document represents a class.
     * @param document the document to check for a class.
     * @return true if the document is a class, false otherwise.
     */
    public static boolean isClass(BaseDocument document) {
        MTree tree = getMTree(document);
        return getFirstClassName(tree) != null;
    }

    /**
     * Figures out the first class name in a file. This is done by looking for the
     * first top-level classdef in the file. If no classdef is found a null value
     * is returned.
     * @param tree the Mtree to check.
     * @return the name of the first class in a file or null if there is not a classdef.
     */
    public static String getFirstClassName(MTree tree) {
        String className = null;
        // Only top-level nodes are checked. A classdef nested deeper is not found.
        for(Node n : tree.getRoot().getListOfNextNodes()){
            if(n.getType().isClass()){
                className = MTreeUtils.getClassNameNode(n).getText();
                break;
            }
        }
        return className;
    }

    /**
     * Gets the list of arguments in a class constructor. The constructor
     * is supposed to have the same name as the class, so if a name can be found
     * for the class we look for a function with the same name. Note that there is
     * no check for passing in a non-class file.
     * @param tree the Mtree to check.
     * @return a list of arguments in the class constructor, empty if no constructor is found.
     */
    public static List<String> getClassConstructorArgumentList(MTree tree) {

        // Stays empty when there is no classdef or no method named after the class.
        List<String> argumentList = new ArrayList<String>();
        String className = getFirstClassName(tree);

        if (className != null) {

            // Get methods block
            List<MTree.Node> methodsBlocks = tree.findAsList(NodeType.METHODS);

            // If have methods blocks, search for one with correct function name:
            if(methodsBlocks.size() > 0){
                for(MTree.Node n : methodsBlocks){
                    List<MTree.Node> nn = n.getSubtree();
                    // getSubtree also yields functions nested inside the methods block.
                    for(MTree.Node functionNode : nn){
                        if(functionNode.getType().equals(NodeType.FUNCTION)){
                            String functionName = functionNode.getFunctionName().getText();
                            if(functionName.equals(className)){
                                 // Got the node we wanted!
                                argumentList = getFunctionArgumentList(functionNode);
                                // This break leaves only the inner loop. A later methods block
                                // with a matching function replaces the list.
                                break;
                            }
                        }
                    }
                }
            }
        }

        return argumentList;
    }

    /**
     * Tries to find the end of an <i>old-style</i> function based on the contents of
     * the function. In old-style functions there is no definitive end so this
     * method goes through the non-comment body nodes of the function and finds
     * the largest line.<br><br>
     *
     * @param n the node for which to compute the end.
     * @return the largest end line num found in the function, if no end could
     * be found the row in which the function starts is returned.
     *
     * @throws IllegalArgumentException if n is not a function or if it has an
     * an end keyword.
     */
    public static int findEndOfOldStyleFunction(MTree.Node n){
        Validate.isTrue(n.getType() == MTree.NodeType.FUNCTION && !n.hasEnd(),
            "This method should only be used with old-style function nodes.");
        List<MTree.Node> bodyNodes = n.getBody().getListOfNextNodes();
        // Falls back to the declaration line when the body has no non-comment nodes.
        int endRow = n.getStartLine();
        for(MTree.Node bodyNode : bodyNodes){
            // Comments are skipped, so trailing comments do not extend an old-style function.
            if(!bodyNode.getType().isComment()){
                endRow = Math.max(
                        endRow, Math.max(bodyNode.getStartLine(), bodyNode.getEndLine()));
            }
        }
        return endRow;
    }


    /**
     * Returns the default filename of a function or class in the editor.
     * For function files this is the first function defined in the document,
     * for class definition files the first class. For other file types
     * we return null.<br><br>
     *
     * @param tree - the Mtree that will be searched.
     * @return the function or class name or null if none are found.
     */
    public static String getDefaultFilename(MTree tree){
        // Script files and any other file type give null.
        if(tree.getFileType() == MTree.FileType.FunctionFile){
            return getFirstFunctionName(tree);
        } else if (tree.getFileType() == MTree.FileType.ClassDefinitionFile){
            return getFirstClassName(tree);
        } else {
            return null;
        }
    }

    /**
     * Returns the node of the first function in a tree or null if the tree
     * does not contain any functions.
     * @param tree the Mtree that will be searched.
     * @return the node containing the first function in the tree or null if
     * the tree does not contain any functions.
     * @throws IllegalArgumentException if a null tree is passed in.
     */
    public static Node getFirstFunctionNode(MTree tree){
        Validate.notNull(tree);
        // Only top-level nodes are checked, so nested or local functions are never returned.
        for(Node n : tree.getRoot().getListOfNextNodes()){
            if(n.getType().isFunction()){
                return n;
            }
        }
        return null;
    }

    /**
     *
     * Returns the first top-level function or classdef node in a tree
     * containing potentially multiple functions.
     *
     * @param tree the Mtree to be searched.
     * @return null if no function or classdef is found, otherwise the root
     * node.
     */
    public static Node getSemanticalRoot(MTree tree){
        Validate.notNull(tree);
        for(Node n : tree.getRoot().getListOfNextNodes()){
            // Whichever of function or classdef comes first at top level is returned.
            if(n.getType().isFunction() || n.getType().isClass()){
                return n;
            }
        }
        return null;
    }

    /**
     * Builds the line of code in a document that is completely on the left hand side
     * of a caret.
     * @param document a document from which to obtain the statement.
     * @param caretPosition the position up to which we should go.
     * @return a string beginning at the start of the code for the current "line"
     * (note that even if several lines are connected by an ellipsis they are taken as a
     *  logical "line of code")
     * and ending at caretPosition - 1.
     * @throws BadLocationException if caretPosition is invalid.
     */
    public static String getStatementUpToPosition(BaseDocument document, int caretPosition) throws BadLocationException {
        MJUtilities.assertIsEventThread();
        // The start comes from getMLineStart, which may lie on an earlier line when the statement
        // is continued with an ellipsis.
        int lineOffset = MTokenUtils.getMLineStart(document, caretPosition);
        // The text ends before the caret. Example: a line start of 10 and caret 25 give 15
        // characters.
        return document.getText(lineOffset, caretPosition - lineOffset);
    }

    /**
     * Returns the name of the function defined on a given line number, in a zero
     * based index. This is a convenience method that uses the {@link #getFunctionName(MTree, int)}
     * method.
     * @param document the document to look in.
     * @param lineNum - zero based line number of the function.
     * @return the name or null if no function name was found on the given lineNum.
     *
     * @see #getFunctionName(MTree, int)
     * @see #getFunctionNames(BaseDocument)
     * @see #getFunctionLineNumber(BaseDocument, String)
     */
    public static String getFunctionName(BaseDocument document, int lineNum){
        MJUtilities.assertIsEventThread();
        return MDocumentUtils.getFunctionName(MDocumentUtils.getMTree(document), lineNum);
    }

    /**
     * Returns one function name per function declaration line in a document.
     *
     * @param document a document from which we want to obtain all the functions.
     * @return a list of String objects which contains one function name per function,
     * ordered by the line on which the function is declared.
     * @see #getFunctionName(MTree, int)
     * @see #getFunctionLineNumber(BaseDocument, String)
     */
    public static List<String> getFunctionNames(BaseDocument document){
        MJUtilities.assertIsEventThread();
        // A line with two function declarations appears twice, and both entries get the first name
        // found on that line.
        int [] lineNums = getZeroBasedLineNumbersOfFunctions(document);
        List<String> result = new ArrayList<String>();
        for(int i : lineNums){
            result.add(getFunctionName(document, i));
        }
        return result;
    }

    /**
     * Gets the line numbers of the functions defined in this document (if any). If no functions are defined in the
     * document then the result of this method is an empty array.
     * @param document a document from which we want to obtain all the functions.
     * @return an int[] (which can be empty) containing the definition
     * line numbers of the functions defined in the document, <i>in a zero based index</i>. The array is sorted in ascending
     * order.
     *
     * @see #getFunctionName(MTree, int)
     * @see #getFunctionNames(BaseDocument)
     * @see #getFunctionLineNumber(BaseDocument, String)
     */
    public static int [] getZeroBasedLineNumbersOfFunctions(BaseDocument document){
        MJUtilities.assertIsEventThread();
        int [] results = getOneBasedLineNumbersOfFunctions(document);
        for(int i = 0; i < results.length; i++){
            // The array is built fresh by getOneBasedLineNumbersOfFunctions, so decrementing it in
            // place affects no other caller.
            results[i]--;
        }
        return results;
    }

    /**
     * Gets the line numbers of the functions defined in this document (if any). If no functions are defined in the
     * document then the result of this method is an empty array.
     * @param document a document from which we want to obtain all the functions.
     * @return an int[] (which can be empty) containing the definition
     * line numbers of the functions defined in the document, in a one based index. The array is sorted in ascending
     * order.
     *
     * @see #getFunctionName(MTree, int)
     * @see #getFunctionNames(BaseDocument)
     * @see #getFunctionLineNumber(BaseDocument, String)
     */
    public static int [] getOneBasedLineNumbersOfFunctions(BaseDocument document){
        MTree tree = getMTree(document);
        List<MTree.Node> nodeList = tree.findAsList(MTree.NodeType.FUNCTION);
        int [] results = new int [nodeList.size()];
        int resultCount = 0;
        for(MTree.Node n : nodeList){
            results [resultCount++] = n.getStartLine();
        }
        // Sorted here so that results follow line order whatever order findAsList returns.
        Arrays.sort(results); // sort them numerically.
        return results;
    }

    /**
     * Finds the line number <strong>in a zero based index</strong> for a function with a specified name. If there
     * exists more than one function with the searched for name the line number of the last one is returned.
     *
     * @param document a document in which we want to obtain the line number of a function.
     * @param functionName a non-empty, non-null name of the function whose line number we want to obtain.
     * @return a number greater than or equal to 0 if a function with functionName exists in the
     * document. If there was no function with the specified name we return -1.
     *
     * @throws IllegalArgumentException if functionName is null or empty.
     *
     * @see #getFunctionName(MTree, int)
     * @see #getFunctionNames(BaseDocument)
     */
    public static int getFunctionLineNumber(BaseDocument document, String functionName){
        MJUtilities.assertIsEventThread();
        Validate.notNull(functionName, "The function name cannot be null.");
        Validate.notEmpty(functionName, "The function name cannot be empty.");
        int [] zeroBasedLineNums = getZeroBasedLineNumbersOfFunctions(document);
        int result = -1;
        // There is no break, so the last function with the name wins.
        for(int i : zeroBasedLineNums){
            String testString = getFunctionName(document, i);
            if(functionName.equals(testString)){
                result = i;
            }
        }
        return result;
    }


}
