/*
 * Defines the kinds of code folds for M source text: each constant ties a fold name to the
 * parse-tree node types it covers, the text shown when collapsed and default preference values. A
 * collector hands a document and a list of parsed nodes to collectFolds, which by default keeps
 * nodes of the constant's own types and turns each into a FoldInfo through createFoldForNode. CELL
 * and SWITCH replace the whole collection step; HELP_COMMENT, FUNCTION, TRY and BLOCK_COMMENT
 * replace only the per-node range; IF changes only which node gives the start. Node lines are
 * 1-based and are lowered by one before document lookups. Enable and collapse-on-open settings
 * live in Prefs under keys built from the fold name, and getPriority splits the constants into
 * groups, with only CELL marked SECONDARY.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.ErrorLogger;
import com.mathworks.widgets.text.fold.FoldInfo;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;
import com.mathworks.widgets.text.mcode.cell.Cell;
import com.mathworks.widgets.text.mcode.cell.CellUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.text.BadLocationException;

import org.netbeans.api.editor.fold.FoldType;
import org.netbeans.editor.BaseDocument;

import static com.mathworks.widgets.text.DocumentUtils.getRowEndFromLine;
import static com.mathworks.widgets.text.mcode.MDocumentUtils.findEndOfFunction;
import static com.mathworks.widgets.text.mcode.MFoldInfoCollector.findEndOfStatement;
import static com.mathworks.widgets.text.mcode.MFoldInfoCollector.findFunctionClassHelpBlock;
import static com.mathworks.widgets.text.mcode.MTree.NULL_NODE;
import static com.mathworks.widgets.text.mcode.MTreeUtils.getIfheadNode;
import static org.netbeans.editor.Utilities.getFirstNonWhiteBwd;
import static org.netbeans.editor.Utilities.getRowEnd;
import static org.netbeans.editor.Utilities.getRowLastNonWhite;
import static org.netbeans.editor.Utilities.getRowStartFromLineOffset;
import static org.netbeans.editor.Utilities.isRowWhite;

public enum MFoldType {
    /**
     * Folds the help comment of a function, prototype or classdef from the end of its first line
     * to the end of its last line, so the first help line stays visible.
     */
    HELP_COMMENT("help-comments", "%...%", NodeType.FUNCTION, NodeType.PROTO, NodeType.CLASSDEF
    ) {
        @Override
        protected FoldInfo createFoldForNode(final Node node, final BaseDocument document) throws BadLocationException {
            final int[] helpCommentPositions = findFunctionClassHelpBlock(node);
            // A null block means the node has no help comment; collectFolds drops the null result.
            if (helpCommentPositions == null) {
                return null;
            } else {
                // Both array entries are used as 1-based line numbers, so each is lowered by one
                // to reach the document's 0-based rows.
                final int endOfFirstLine = getRowEndFromLine(document, helpCommentPositions[0] - 1);
                final int endOfLastLine = getRowEndFromLine(document, helpCommentPositions[1] - 1);

                return new FoldInfo(document.createPosition(endOfFirstLine), document.createPosition(endOfLastLine));
            }
        }
    },
    /**
     * The fold starts after the last non-white text of the declaring statement and ends where
     * findEndOfFunction reports the function's end.
     */
    FUNCTION("function", "...", NodeType.FUNCTION
    ) {
        @Override
        protected FoldInfo createFoldForNode(final Node node, final BaseDocument document) throws BadLocationException {
            final int startPos = getPreviousNonWhite(document, findEndOfStatement(node) - 1);
            final int endOfFunction = findEndOfFunction(document, node);

            return new FoldInfo(document.createPosition(startPos), document.createPosition(endOfFunction));
        }
    },
    /**
     * Disabled by default; FUNCTION is listed so function nodes count as foldable for this type,
     * but only CELL_TITLE nodes produce folds here.
     */
    CELL("cell", "%%...%%", false, false, NodeType.FUNCTION, NodeType.CELL_TITLE) {
        @Override
        protected Priority getPriority() {
            return Priority.SECONDARY;
        }

        @Override
        protected List<FoldInfo> collectFolds(final BaseDocument document, final List<Node> nodes) {
            final List<FoldInfo> folds = new ArrayList<FoldInfo>();
            // A copy is filtered, so the caller's list is left as it was, and a LinkedList makes
            // iterator removal cheap.
            final List<Node> cellTitles = new LinkedList<Node>(nodes);

            // Keep only the cell title nodes.
            for (final Iterator<Node> iterator = cellTitles.iterator(); iterator.hasNext(); ) {
                final Node node = iterator.next();
                if (node.getType() != NodeType.CELL_TITLE) {
                    iterator.remove();
                }
            }

            try {
                final String fileText = document.getText(0, document.getLength());
                // CellUtils works out each cell's line range from the title nodes and the whole
                // document text.
                final List<Cell> cellLocations = CellUtils.getCellLocationsAsList(cellTitles, fileText);

                for (final Cell currentCell : cellLocations) {
                    // Cell lines are 1-based; both are lowered to 0-based rows.
                    int startLine = currentCell.getStartLine() - 1;
                    final int endLine = currentCell.getEndLine() - 1;

                    // Determine cell start by skipping blank lines.
                    while (startLine < endLine) {
                        if (isRowWhite(document, getRowStartFromLineOffset(document, startLine))) {
                            startLine++;
                        } else {
                            break;
                        }
                    }

                    // No non-blank line before the cell end: no fold for this cell.
                    if (startLine == endLine) {
                        continue;
                    }

                    // End at the last non-white line.
                    final int actualEnd = getPreviousNonWhite(document, endLine);

                    // The fold starts at the end of the first non-blank row, keeping that row
                    // visible; for a cell on rows 4 to 9 with row 4 blank, it starts at the end of
                    // row 5 and ends at the end of the last non-white row at or above 9.
                    final FoldInfo fold = new FoldInfo(document.createPosition(getRowEndFromLine(document, startLine)), document.createPosition(actualEnd));

                    folds.add(fold);
                }
            } catch (Exception e) {
                // Any failure, such as a bad offset, is logged and the folds gathered so far are
                // still returned.
                LOGGER.nbDebugLog(e);
            }

            return folds;
        }
    },
    /**
     * These constants keep the default behaviour: start after the opening statement, end at the
     * node's end column.
     */
    CLASSDEF("classdef", "...", NodeType.CLASSDEF
    ),
    WHILE("while", "...", NodeType.WHILE),
    FOR("for", "...", NodeType.FOR, NodeType.PARFOR),
    PROPERTIES("properties", "...", NodeType.PROPERTIES),
    ENUMERATION("enumeration", "...", NodeType.ENUMERATION),
    EVENTS("events", "...", NodeType.EVENTS),
    METHODS("methods", "...", NodeType.METHODS),
    SPMD("spmd", "...", NodeType.SPMD),
    /**
     * Disabled by default; the start is taken from the if head node rather than the IF node
     * itself.
     */
    IF("if", "...", false, false, NodeType.IF) {
        @Override
        protected Node getNodeForDerivingStartPosition(final Node node) {
            return getIfheadNode(node);
        }
    },
    /**
     * The fold runs from the end of the try row to the node's end column on its last row.
     */
    TRY("try", "...", NodeType.TRY) {
        @Override
        protected FoldInfo createFoldForNode(final Node node, final BaseDocument document) throws BadLocationException {
            final int startLine = node.getStartLine() - 1;
            final int endLine = node.getEndLine() - 1;
            final int endOfFirstLine = getRowEndFromLine(document, startLine);

            final int endOfLastLine = getRowStartFromLineOffset(document, endLine);

            // The end column is added to the last row's start offset; a row starting at 500 with
            // end column 3 gives 503.
            return new FoldInfo(document.createPosition(endOfFirstLine), document.createPosition(endOfLastLine + node.getEndColumn()));
        }
    },
    /**
     * Disabled by default; each switch yields one fold for the whole statement plus one fold per
     * case or otherwise branch.
     */
    SWITCH("switch", "...", false, false, NodeType.SWITCH) {
        @Override
        protected List<FoldInfo> collectFolds(final BaseDocument document, final List<Node> nodes) {
            final List<FoldInfo> folds = new ArrayList<FoldInfo>();

            for (final Node lastNode : nodes) {
                try {
                    if (lastNode.getType() == NodeType.SWITCH) {
                        // Switch overall.
                        final int startLine = lastNode.getStartLine() - 1;
                        final int endLine = lastNode.getEndLine() - 1;
                        final int startOfFirstLine = getRowEndFromLine(document, startLine);
                        final int endOfSwitch = getRowStartFromLineOffset(document, endLine) + lastNode.getEndColumn();
                        folds.add(new FoldInfo(document.createPosition(startOfFirstLine), document.createPosition(endOfSwitch)));

                        // Now get all cases and otherwise.
                        Node currentNode = lastNode.getRight();
                        while (currentNode != NULL_NODE) {
                            if (currentNode.getType().isComment()) {
                                currentNode = currentNode.getNext();
                                continue;
                            }
                            assert currentNode.getType() == NodeType.CASE || currentNode.getType() == NodeType.OTHERWISE;

                            // Start is case/otherwise line.
                            final int caseStart = getPreviousNonWhite(document, findEndOfStatement(currentNode) - 1);

                            // End is next case/otherwise line, or for last case/otherwise, last non-white line before end of switch.
                            final int caseEnd;
                            final Node nextNode = currentNode.getNext();
                            if (nextNode != NULL_NODE) {
                                // For every branch but the last, the end comes from the start of
                                // the following case or otherwise keyword.
                                caseEnd = getIntermediaryStart(document, nextNode);
                            } else {
                                // For the last branch, the scan backward for non-white text begins
                                // three characters before the switch's end offset, and the fold
                                // ends just after the character found.
                                final int firstNonWhiteBwd = getFirstNonWhiteBwd(document, endOfSwitch - 3);
                                assert firstNonWhiteBwd != -1;
                                caseEnd = firstNonWhiteBwd + 1;
                            }

                            folds.add(new FoldInfo(document.createPosition(caseStart), document.createPosition(caseEnd)));
                            currentNode = nextNode;
                        }

                    }
                } catch (BadLocationException e) {
                    LOGGER.nbDebugLog(e);
                }
            }

            return folds;
        }
    },
    /**
     * A block comment folds from the end of its first row to the end of its last row.
     */
    BLOCK_COMMENT("blockcomments", "...%}", NodeType.BLOCK_COMMENT) {
        @Override
        protected FoldInfo createFoldForNode(final Node node, final BaseDocument document) throws BadLocationException {
            final int startLine = node.getStartLine() - 1;
            final int endLine = node.getEndLine() - 1;

            final int startOfFirstLine = getRowEndFromLine(document, startLine);
            final int endOfLastLine = getRowEndFromLine(document, endLine);

            return new FoldInfo(document.createPosition(startOfFirstLine), document.createPosition(endOfLastLine));
        }
    };

    /**
     * Groups fold types so getFoldTypesWithPriority can hand out primary and secondary sets
     * separately.
     */
    enum Priority {
        PRIMARY, SECONDARY;
    }

    private final String fTypeName;
    private final FoldType fFoldType;
    private final String fFoldedViewRepresentation;
    /**
     * The node types the default collectFolds folds, and the ones reported as foldable for this
     * constant.
     */
    private final NodeType[] fMTreeNodeTypes;
    private final boolean fDefaultFoldEnabled;
    /**
     * Used as the collapse-on-open default when no preference is stored.
     */
    private final boolean fDefaultFoldedOpenOpen;
    private static final ResourceBundle BUNDLE;
    private static final ErrorLogger LOGGER;

    static {
        // The bundle sits in the resources subpackage of this package and supplies the preference
        // labels.
        BUNDLE = ResourceBundle.getBundle(MFoldType.class.getPackage().getName() + ".resources.RES_mcode");
        LOGGER = ErrorLogger.getLogger();
    }

    /**
     * Fold types built with this constructor are enabled by default and not collapsed on open.
     */
    MFoldType(final String typeName, final String collapsedRep, final NodeType... mTreeNodeType) {
        this(typeName, collapsedRep, true, false, mTreeNodeType);
    }

    MFoldType(final String typeName, final String collapsedRep, final boolean defaultEnabled, final boolean defaultOpenOpen,
              final NodeType... mTreeNodeType) {
        fTypeName = typeName;
        fFoldType = new FoldType(typeName);
        fFoldedViewRepresentation = collapsedRep;
        fMTreeNodeTypes = mTreeNodeType;
        fDefaultFoldEnabled = defaultEnabled;
        fDefaultFoldedOpenOpen = defaultOpenOpen;
    }

    /**
     * Each node of a matching type is turned into a fold; a BadLocationException for one node is
     * logged and only that node is skipped.
     */
    protected List<FoldInfo> collectFolds(final BaseDocument doc, final List<Node> nodes) {
        final List<FoldInfo> folds = new ArrayList<FoldInfo>();
        for (final Node node : nodes) {
            try {
                if (MTreeUtils.isType(node, fMTreeNodeTypes)) {
                    final FoldInfo fold = createFoldForNode(node, doc);
                    if (fold != null) {
                        folds.add(fold);
                    }
                }
            } catch (BadLocationException e) {
                LOGGER.nbDebugLog(e);
            }
        }

        return folds;
    }

    protected Priority getPriority() {
        return Priority.PRIMARY;
    }

    /**
     * Returns the stored preference, or the constructor default when none is stored.
     */
    public boolean isFoldEnabled() {
        return Prefs.getBooleanPref(getFoldEnabledPrefKey(), isFoldEnabledByDefault());
    }

    public void setFoldEnabled(final boolean value) {
        Prefs.setBooleanPref(getFoldEnabledPrefKey(), value);
    }

    public boolean isFoldedUponOpen() {
        return Prefs.getBooleanPref(getFoldedUponOpenPrefKey(), isFoldedUponOpenByDefault());
    }

    public void setFoldedUponOpen(final boolean value) {
        Prefs.setBooleanPref(getFoldedUponOpenPrefKey(), value);
    }

    public String getFoldEnabledPrefKey() {
        // For FUNCTION this gives "EditorMCodeFoldEnabledfunction", so every constant has its own
        // key.
        return "EditorMCodeFoldEnabled" + getName();
    }

    public String getFoldedUponOpenPrefKey() {
        return "EditorMCodeFoldCollapseFileOpen" + getName();
    }

    public String getPrefTableEntry() {
        // For SWITCH the bundle key is "pref.codefolds.Mswitch".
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

    public static Set<NodeType> getAllFoldableNodeTypes() {
        return getFoldableNodeTypes(false);
    }

    public static Set<NodeType> getEnabledFoldableNodeTypes() {
        return getFoldableNodeTypes(true);
    }

    /**
     * Builds the union of node types of all constants, or only the enabled ones; the EnumSet keeps
     * FUNCTION once although three constants list it.
     */
    private static Set<NodeType> getFoldableNodeTypes(final boolean enabledOnly) {
        final Set<NodeType> nodeTypes = EnumSet.noneOf(NodeType.class);
        for (final MFoldType foldType : MFoldType.values()) {
            if (enabledOnly && !foldType.isFoldEnabled()) {
                continue;
            }

            final List<NodeType> list = Arrays.asList(foldType.getMTreeNodeTypes());
            nodeTypes.addAll(list);
        }
        return nodeTypes;
    }

    /**
     * Returns the node types of enabled fold types as an array, in EnumSet order.
     */
    static NodeType[] getNodesNeededForFolds() {
        final Set<NodeType> nodeTypes = getEnabledFoldableNodeTypes();
        return nodeTypes.toArray(new NodeType[nodeTypes.size()]);
    }

    /**
     * Return if {@code prefKey} is one of the M fold enable pref key's.
     * Returns enabled regardless of whether the pref is currently enabled or not.
     * @param prefKey preference key
     * @return true if {@code prefKey} is for fold enabled pref
     */
    public static boolean isFoldEnabledPrefKey(final String prefKey) {
        final MFoldType[] mFoldTypes = MFoldType.values();
        for (final MFoldType foldType : mFoldTypes) {
            // A null key never matches, since equals is called on the generated key.
            if (foldType.getFoldEnabledPrefKey().equals(prefKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return if {@code prefKey} is one of the M default fold collapsed pref key's.
     * Returns enabled regardless of whether the pref is currently enabled or not.
     * @param prefKey preference key
     * @return true if {@code prefKey} is for fold collapsed upon open pref
     */
    public static boolean isFoldedUponOpenPrefKey(final String prefKey) {
        final MFoldType[] mFoldTypes = MFoldType.values();
        for (final MFoldType foldType : mFoldTypes) {
            if (foldType.getFoldedUponOpenPrefKey().equals(prefKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return fold type for  {@code prefKey}.
     * @param prefKey preference key
     * @return The correct fold
     * @throws IllegalArgumentException If {@code prefKey} is not a recognized fold pref key
     */
    public static MFoldType getFoldForPrefKey(final String prefKey) {
        final MFoldType[] mFoldTypes = MFoldType.values();
        for (final MFoldType foldType : mFoldTypes) {
            // The first constant whose enabled or collapse-on-open key matches is returned.
            if (foldType.getFoldEnabledPrefKey().equals(prefKey) ||
                foldType.getFoldedUponOpenPrefKey().equals(prefKey)) {
                return foldType;
            }
        }

        throw new IllegalArgumentException("There is no fold type for prefKey " + prefKey);
    }

    protected FoldInfo createFoldForNode(final Node node, final BaseDocument document) throws BadLocationException {
        // Default it to the end of the statement's line and to the end column
        // of the last line of the node
        final Node nodeForStartPos = getNodeForDerivingStartPosition(node);
        // The start lies at the end of the last non-white row of the opening statement, so that
        // statement stays visible when folded.
        final int startPos = getPreviousNonWhite(document, findEndOfStatement(nodeForStartPos) - 1);

        final int endLine = node.getEndLine() - 1;
        // A node without a stored end line gives an end line of -1 here.
        assert endLine >= 0 : "This method can only be used if the end line is stored in the node. Failed for node '" + node + "'.";

        final int startOfLine = getRowStartFromLineOffset(document, endLine);
        return new FoldInfo(document.createPosition(startPos), document.createPosition(startOfLine + node.getEndColumn()));
    }

    /**
     * Hook for subclasses to choose a different node for the fold start; IF uses its head node.
     */
    protected Node getNodeForDerivingStartPosition(final Node node) {
        return node;
    }

    /**
     * Fold types are returned in declaration order.
     */
    static List<MFoldType> getFoldTypesWithPriority(final Priority priority) {
        final List<MFoldType> foldTypes = new ArrayList<MFoldType>();
        final MFoldType[] allFoldTypes = MFoldType.values();
        for (final MFoldType foldType : allFoldTypes) {
            if (foldType.getPriority() == priority) {
                foldTypes.add(foldType);
            }
        }
        return foldTypes;
    }

    /**
     * Get the row end index of the first non-white line at or before {@code line}.
     */
    private static int getPreviousNonWhite(final BaseDocument doc, int line) throws BadLocationException {
        // Walks upward from the given row until a row with non-white text is found; with row 7
        // blank and row 6 holding code, it returns the end of row 6.
        int dot = -1;
        while (line >= 0 && dot == -1) {
            // See if current line is all white.
            final int start = getRowStartFromLineOffset(doc, line);
            dot = getRowLastNonWhite(doc, start);
            line--;
        }
        assert dot != -1;
        return getRowEnd(doc, dot);
    }

    /**
     * Calculate the end position of a case/otherwise fold from the next node.
     * This implementation goes from the position of the next keyword backward until
     * the first non white space is found. If that character is on an earlier line, the
     * fold ends at the end of that line; otherwise it ends right after that character.
     *
     * @param doc Document.
     * @param nextNode The next node in this case/otherwise sequence.
     * @return index of start.
     * @throws BadLocationException If initial offset is not valid.
     */
    private static int getIntermediaryStart(final BaseDocument doc, final Node nextNode) throws BadLocationException {
        final int index = getRowStartFromLineOffset(doc, nextNode.getStartLine() - 1) + nextNode.getStartColumn() - 1;
        final int firstNonWhiteBwd = getFirstNonWhiteBwd(doc, index);

        // firstNonWhiteBwd should not be -1 because we have a case/otherwise/end between.
        assert firstNonWhiteBwd != -1;

        final int rowEnd = getRowEnd(doc, firstNonWhiteBwd);
        if (rowEnd < index) {
            // Non-white text is on an earlier line, put fold end after that line.
            return rowEnd;
        } else {
            // Start fold right after the non-white character.
            return firstNonWhiteBwd + 1;
        }
    }
}
