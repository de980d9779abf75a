/*
 * Builds editor code folds for M documents, with one enum constant per kind of foldable block,
 * each tied to the MTree node types it consumes. A caller hands a document and a node list to
 * collectFolds. By default it keeps nodes whose type matches the constant and asks
 * createFoldForNode for one FoldInfo each. CELL and SWITCH replace that loop entirely; other
 * constants override only how a single fold's bounds are found. Whether each kind is enabled or
 * collapsed on open is read from Prefs under keys built from the type name, falling back to the
 * defaults passed to the constructor.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.ErrorLogger;
import com.mathworks.widgets.text.fold.FoldInfo;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;
import com.mathworks.widgets.text.mcode.cell.Cell;
import com.mathworks.widgets.text.mcode.cell.CellUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.text.BadLocationException;

import org.netbeans.api.editor.fold.FoldType;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * A representation of foldable regions in M code. Each enum type is used to determine
 * how to create folds for a given block type.
 */
public enum MFoldType {

    HELP_COMMENT("help-comments", "%...%", MTree.NodeType.FUNCTION, MTree.NodeType.CLASSDEF) {
        @Override
        protected FoldInfo createFoldForNode(Node methodsFunction, BaseDocument doc) throws BadLocationException {
            // The returned array holds a 1-based first and last help line, so subtracting 1
            // converts to the 0-based line offsets DocumentUtils expects; the fold spans from the
            // end of the first help row to the end of the last.
            int[] commentLines = MFoldInfoCollector.findFunctionClassHelpBlock(methodsFunction);
            if (commentLines != null) {
                return new FoldInfo(doc.createPosition(DocumentUtils.getRowEndFromLine(doc, commentLines[0] - 1)),
                    doc.createPosition(DocumentUtils.getRowEndFromLine(doc, commentLines[1] - 1)));
            } else {
                return null; // There are no help comments for this function or class def.
            }
        }
    },
    FUNCTION("function", "...", MTree.NodeType.FUNCTION) {
        @Override
        protected FoldInfo createFoldForNode(Node node, BaseDocument doc) throws BadLocationException {
            int lastLineOfSignature = MFoldInfoCollector.findEndOfStatement(node);
            // findEndOfStatement gives a 1-based line, so the fold starts at the end of the last
            // non-blank line at or above the signature's final line, keeping a continued signature
            // visible.
            int start = getPreviousNonWhite(doc, lastLineOfSignature - 1);
            int end = MDocumentUtils.findEndOfFunction(doc, node);
            
            return new FoldInfo(doc.createPosition(start), doc.createPosition(end));
        }
    },
    /**
     * Disabled and expanded by default. FUNCTION is listed so function nodes are requested from
     * the tree, but only CELL_TITLE nodes reach CellUtils below.
     */
    CELL("cell", "%%...%%", false, false, MTree.NodeType.FUNCTION, MTree.NodeType.CELL_TITLE) {
        @Override
        protected List<FoldInfo> collectFolds(BaseDocument doc, List<Node> nodes) {
            List<FoldInfo> result = new ArrayList<FoldInfo>();
            
            // Filters a private copy so the caller's list is left untouched, and a LinkedList
            // makes iterator removal cheap.
            List<Node> cellTitleList = new LinkedList<Node>(nodes);
            for (Iterator<Node> iterator = cellTitleList.iterator(); iterator.hasNext();) {
                if (iterator.next().getType() != NodeType.CELL_TITLE) {
                    iterator.remove();
                }
            }

            try {
                
                // Cell boundaries are computed from the full document text plus the title nodes,
                // giving 1-based start and end lines per cell.
                List<Cell> cellLocs = CellUtils.getCellLocationsAsList(
                        cellTitleList, doc.getText(0, doc.getLength()));
                
                for (Iterator<Cell> iterator = cellLocs.iterator(); iterator.hasNext();) {
                    Cell cellLoc = iterator.next();
                    
                    int startLine = cellLoc.getStartLine() - 1;
                    int endLine = cellLoc.getEndLine() - 1;

                    // find the start of the first line in the fold
                    while (startLine < endLine
                            && Utilities.isRowWhite(
                                    (BaseDocument) doc,
                                    Utilities.getRowStartFromLineOffset(
                                            (BaseDocument) doc, startLine))) {
                        startLine++;
                    }

                    if (startLine == endLine) {
                        // empty cell, no fold needed
                        continue;
                    }

                    // start of fold is at the end of the first line
                    int start = DocumentUtils.getRowEndFromLine(doc, startLine);
                    // find the end of the last line in fold
                    int end = MFoldType.getPreviousNonWhite(doc, endLine);

                    FoldInfo fi = new FoldInfo(doc.createPosition(start), doc.createPosition(end));

                    result.add(fi);
                }
            } catch (Exception ex) {
                LOGGER.nbDebugLog(ex);
            }
            return result;
        }
    },
    CLASSDEF("classdef", "...", MTree.NodeType.CLASSDEF),
    WHILE("while", "...", MTree.NodeType.WHILE),
    FOR("for", "...", MTree.NodeType.DISTFOR, MTree.NodeType.FOR, MTree.NodeType.PARFOR),
    PROPERTIES("properties", "...", MTree.NodeType.PROPERTIES),
    ENUMERATION("enumeration", "...", MTree.NodeType.ENUMERATION),
    EVENTS("events", "...", MTree.NodeType.EVENTS),
    METHODS("methods", "...", MTree.NodeType.METHODS),
    SPMD("spmd", "...", MTree.NodeType.SPMD),
    /**
     * Disabled and expanded by default; start position comes from the if-head node rather than the
     * whole if node.
     */
    IF("if", "...", false, false, MTree.NodeType.IF) {
        @Override
        protected Node getNodeForDerivingStartPosition(Node node) {
            // Deriving the start from the if-head makes the fold begin after the condition's last
            // line instead of at the outer node's statement end.
            return MTreeUtils.getIfheadNode(node);
        }
    },
    TRY("try", "...", MTree.NodeType.TRY) {
        @Override
        protected FoldInfo createFoldForNode(Node node, BaseDocument doc) throws BadLocationException {
            return new FoldInfo(doc.createPosition(DocumentUtils.getRowEndFromLine(doc, node.getStartLine() - 1)),
                    doc.createPosition(Utilities.getRowStartFromLineOffset(doc, node.getEndLine() - 1) + node.getEndColumn()));
        }
    },
    SWITCH("switch", "...", false, false, MTree.NodeType.SWITCH) {
        @Override
        protected List<FoldInfo> collectFolds(BaseDocument doc, List<Node> nodes) {
            List<FoldInfo> result = new ArrayList<FoldInfo>();
            for (Node node : nodes) {
                try{
                    if (node.getType() == NodeType.SWITCH) {
                        // The first fold covers the whole switch, from the end of its opening row
                        // to the end column of its final line.
                        int start = DocumentUtils.getRowEndFromLine(doc,
                                node.getStartLine() - 1);
                        int end = Utilities.getRowStartFromLineOffset(doc,
                                node.getEndLine() - 1)
                                + node.getEndColumn();

                        result.add(new FoldInfo(doc.createPosition(start), doc
                                .createPosition(end)));

                        // Case and otherwise clauses hang off the right child as a sibling chain
                        // walked with getNext; each gets its own fold nested inside the switch
                        // fold.
                        Node child = node.getRight();
                        while (child != null) {
                            assert (child.getType() == NodeType.CASE) || (child.getType() == NodeType.OTHERWISE);
                            // Each clause fold begins at the end of the last non-blank line of the
                            // clause's header statement.
                            start = MFoldType.getPreviousNonWhite(doc,
                                    MFoldInfoCollector.findEndOfStatement(child) - 1);

                            int nextEnd;
                            Node nextSibling = child.getNext();
                            if (nextSibling != null) {
                                // A clause followed by another ends just before that sibling's
                                // keyword, so consecutive clause folds do not overlap.
                                nextEnd = getIntermediaryStart(doc, nextSibling);
                            } else {
                                // Need to consume the 'end' for the switch, not any of the statements in the case/otherwise blocks
                                // Given that the end has got to be at the current known end minus 3 characters, search backwards
                                // from there (one character before 'end') for the previous non-whitespace character, this will
                                // be the end of the last case/otherwise block
                                nextEnd = Utilities.getFirstNonWhiteBwd(doc, end - 3);
                                assert nextEnd != -1;
                                nextEnd++; // Move to the position after the non-whitespace character
                            }

                            result.add(new FoldInfo(doc.createPosition(start), doc
                                    .createPosition(nextEnd)));

                            child = child.getNext();
                        }
                    }
                }
                catch (BadLocationException ble) {
                    // Caught per switch node, so one bad offset drops only the rest of that
                    // switch's folds; later switch nodes are still processed.
                    LOGGER.nbDebugLog(ble);
                }
            }
            return result;
        }
    },
    BLOCK_COMMENT("blockcomments", "...%}", MTree.NodeType.BLOCK_COMMENT) {
        @Override
        protected FoldInfo createFoldForNode(Node commentStartMarker, BaseDocument doc) throws BadLocationException {
            // Spans from the end of the comment's first row to the end of its last row, so the
            // opening marker line stays visible.
            return new FoldInfo(doc.createPosition(DocumentUtils.getRowEndFromLine(doc, commentStartMarker.getStartLine() - 1)),
                    doc.createPosition(DocumentUtils.getRowEndFromLine(doc, commentStartMarker.getEndLine() - 1)));
        }
    };

    /**
     * Display names for the preference table come from this bundle; a missing key makes getString
     * throw MissingResourceException.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
            MFoldType.class.getPackage().getName() + ".resources.RES_mcode");

    private static final ErrorLogger LOGGER = ErrorLogger.getLogger();
    
    private final String fTypeName;
    private final FoldType fFoldType;
    private final String fFoldedViewRepresentation;
    private final MTree.NodeType[] fMTreeNodeTypes;
    private final boolean fDefaultFoldEnabled;
    private final boolean fDefaultFoldedOpenOpen;
    
    
    private MFoldType(String type, String collapseRep, boolean defFoldEnabled, boolean defFoldedOpenOpen, MTree.NodeType... mTreeNodeTypes) {
        fTypeName = type;
        // Each constant owns one FoldType created from its type name, returned by getType.
        fFoldType = new FoldType(type);
        fFoldedViewRepresentation = collapseRep;
        fMTreeNodeTypes = mTreeNodeTypes;
        fDefaultFoldEnabled = defFoldEnabled;
        fDefaultFoldedOpenOpen = defFoldedOpenOpen;
    }


    /**
     * Shorthand used by most constants: enabled by default and not collapsed when a file opens.
     */
    private MFoldType(String type, String collapseRep, MTree.NodeType... mTreeNodeTypes) {
        this(type, collapseRep, true, false, mTreeNodeTypes);
    }
    
    protected List<FoldInfo> collectFolds(BaseDocument doc, List<Node> nodes) {
        List<FoldInfo> result = new ArrayList<FoldInfo>();
        for (Node node : nodes) {
            try{
                // Nodes of other types are ignored, and a null fold, as HELP_COMMENT returns when
                // no help exists, is skipped.
                if (isNodeTypeDesired(node, fMTreeNodeTypes)) {
                    FoldInfo fi = createFoldForNode(node, doc);
                    if (fi != null) {
                        result.add(fi);
                    }
                }
            }
            catch (BadLocationException ble) {
                // A bad offset skips only that node; the loop continues with the next one.
                LOGGER.nbDebugLog(ble);
            }
        }
        return result;
    }
    
    public boolean isFoldEnabled() {
        // Reads the stored preference each call, using the constructor default when none is
        // stored.
        return Prefs.getBooleanPref(getFoldEnabledPrefKey(), isFoldEnabledByDefault());
    }
    
    public void setFoldEnabled(boolean state) {
        Prefs.setBooleanPref(getFoldEnabledPrefKey(), state);
    }
    
    public boolean isFoldedUponOpen() {
        return Prefs.getBooleanPref(getFoldedUponOpenPrefKey(), isFoldedUponOpenByDefault());
    }
    
    public void setFoldedUponOpen(boolean state) {
        Prefs.setBooleanPref(getFoldedUponOpenPrefKey(), state);
    }

    public String getFoldEnabledPrefKey() {
        // The key is the type name appended to a fixed prefix, e.g. WHILE yields
        // "EditorMCodeFoldEnabledwhile"; changing a type name therefore changes which stored
        // preference applies.
        return "EditorMCodeFoldEnabled" + getName();
    }
    
    public String getFoldedUponOpenPrefKey() {
        return "EditorMCodeFoldCollapseFileOpen" + getName();
    }
    
    public String getPrefTableEntry() {
        return BUNDLE.getString("pref.codefolds.M" + getName());
    }
    
    public String getName() {
        return fTypeName;
    }
    
    @Override
    public String toString() {
        return getName();
    }

    FoldType getType() {
        return fFoldType;
    }
    
    String getCollapsedRepresentation() {
        return fFoldedViewRepresentation;
    }

    final NodeType[] getMTreeNodeTypes() {
        return fMTreeNodeTypes;
    }
    
    private boolean isFoldEnabledByDefault() {
        return fDefaultFoldEnabled;
    }
    
    private boolean isFoldedUponOpenByDefault() {
        return fDefaultFoldedOpenOpen;
    }
    
    /**
     * Unions the node types of currently enabled constants; the set removes duplicates such as
     * FUNCTION, which HELP_COMMENT, FUNCTION and CELL all list. Array order is unspecified.
     */
    static MTree.NodeType[] getNodesNeededForFolds() {
        Set<MTree.NodeType> types = new HashSet<MTree.NodeType>();
        for (MFoldType foldType : MFoldType.values()) {
            if (foldType.isFoldEnabled()) {
                types.addAll(Arrays.asList(foldType.getMTreeNodeTypes()));
            }
        }
        return types.toArray(new MTree.NodeType[types.size()]);
    }
    
    /**
     * Linear scan over all constants; true only when the key equals some constant's enabled key.
     */
    public static boolean isFoldEnabledPrefKey(String prefKey) {
        for (MFoldType foldType : MFoldType.values()) {
            if (foldType.getFoldEnabledPrefKey().equals(prefKey)) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isFoldedUponOpenPrefKey(String prefKey) {
        for (MFoldType foldType : MFoldType.values()) {
            if (foldType.getFoldedUponOpenPrefKey().equals(prefKey)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Matches either key kind, and throws IllegalArgumentException rather than returning null for
     * an unknown key.
     */
    public static MFoldType getFoldForPrefKey(String prefKey) {
        for (MFoldType fType : MFoldType.values()) {
            if (fType.getFoldEnabledPrefKey().equals(prefKey) || fType.getFoldedUponOpenPrefKey().equals(prefKey)) {
                return fType;
            }
        }
        throw new IllegalArgumentException("There is no fold type for prefKey " + prefKey);
    }
    
    protected FoldInfo createFoldForNode(Node node, BaseDocument doc) throws BadLocationException {
        // The subclass hook picks which node's statement end anchors the start, and the fold opens
        // at the end of the last non-blank line at or above it.
        int start = getPreviousNonWhite(doc, MFoldInfoCollector.findEndOfStatement(getNodeForDerivingStartPosition(node)) - 1);

        int endLine = node.getEndLine() - 1;
        assert endLine >= 0 : "This method can only be used if the end line is stored in the node. Failed for node '" + node + "'.";
        // The end offset is the start of the node's 0-based end line plus its end column.
        int end = Utilities.getRowStartFromLineOffset(doc, endLine) + node.getEndColumn();
        return new FoldInfo(doc.createPosition(start), doc.createPosition(end));
    }
    
    protected Node getNodeForDerivingStartPosition(Node node) {
        return node;
    }
    
    private static boolean isNodeTypeDesired(Node node, MTree.NodeType[] nodeTypes) {
        for (MTree.NodeType desiredType : nodeTypes) {
            if (desiredType == node.getType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks upward from the given 0-based line until a row with a non-white character is found,
     * then returns the end offset of that row, so trailing blank lines never sit inside a fold's
     * visible header.
     */
    private static int getPreviousNonWhite(BaseDocument doc, int lineToCheck) throws BadLocationException {
        int row = -1;
        while (lineToCheck >= 0 && row == -1) {
            row = Utilities.getRowLastNonWhite(doc, Utilities.getRowStartFromLineOffset((BaseDocument) doc,
                    lineToCheck));
            lineToCheck--;
        }

        assert row != -1;
        return Utilities.getRowEnd(doc, row);
    }

    private static int getIntermediaryStart(BaseDocument doc, Node node) throws BadLocationException {
        // Offset derived from the next clause's start line and column, marking where that clause's
        // keyword begins.
        int nodeEnd = Utilities.getRowStartFromLineOffset(doc,
                node.getStartLine() - 1)
                + node.getStartColumn() - 1;

        int endBlockLastChar = Utilities.getFirstNonWhiteBwd(doc, nodeEnd);

        assert endBlockLastChar != -1;
        int rowEnd = Utilities.getRowEnd(doc, endBlockLastChar);

        // If the preceding content ends on an earlier row, the fold ends at that row's end; if it
        // shares the keyword's row, as in "case 1, x=1; case 2", the fold ends just after the last
        // non-white character before the keyword.
        return rowEnd < nodeEnd ? rowEnd : endBlockLastChar + 1;
    }



}
