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
 * Each constant is one kind of code fold; the preference keys and the display-name lookup are
 * built from its type name, so type names must stay distinct.
 */
public enum MFoldType
{
    /**
     * The help block is folded from the end of its first line to the end of its last line, so the
     * first help line stays visible.
     */
    HELP_COMMENT("help-comments", "%...%",
        new NodeType[] { NodeType.FUNCTION, NodeType.CLASSDEF })
    {
        @Override
        protected FoldInfo createFoldForNode(final Node node,
                                             final BaseDocument baseDocument) throws BadLocationException
        {
            // Both offsets are treated as one-based line numbers; the 1 subtracted below turns
            // them into the zero-based lines getRowEndFromLine expects.
            final int [] offsets = MFoldInfoCollector.findFunctionClassHelpBlock(node);

            FoldInfo fold = null;
            // A null result means there is no help block; the null fold is dropped by
            // collectFolds.
            if (offsets != null) {
                final int endOfStatement = DocumentUtils.getRowEndFromLine(baseDocument,
                                                                          offsets[0] - 1);
                final int documentEnd = DocumentUtils.getRowEndFromLine(baseDocument,
                                                                        offsets[1] - 1);
                fold = new FoldInfo(baseDocument.createPosition(endOfStatement),
                                    baseDocument.createPosition(documentEnd));
            }

            return fold;
        }
    },

    FUNCTION("function", "...", NodeType.FUNCTION)
    {
        @Override
        protected FoldInfo createFoldForNode(final Node node,
                                             final BaseDocument baseDocument) throws BadLocationException
        {
            // findEndOfStatement is used as a one-based line; minus 1 gives the zero-based line
            // that getPreviousNonWhite takes, so a header split over continuation lines stays
            // visible.
            final int endOfStatement = MFoldInfoCollector.findEndOfStatement(node) - 1;
            final int startOfFold = getPreviousNonWhite(baseDocument, endOfStatement);
            final int endOfFunction = MDocumentUtils.findEndOfFunction(baseDocument, node);
            return new FoldInfo(baseDocument.createPosition(startOfFold),
                                baseDocument.createPosition(endOfFunction));
        }
    },

    /**
     * Off by default. FUNCTION nodes are requested from the tree when this type is enabled, but
     * only CELL_TITLE nodes become folds.
     */
    CELL("cell", "%%...%%", false, false, new NodeType[] { NodeType.FUNCTION, NodeType.CELL_TITLE })
    {
        @Override
        protected List<FoldInfo> collectFolds(final BaseDocument baseDocument,
                                              final List<Node> nodeList)
        {
            final List<FoldInfo> folds = new ArrayList<FoldInfo>();
            // Filtering a copy leaves the caller's list, which other fold types also read,
            // unchanged.
            final List<Node> cellNodeList = new LinkedList<Node>(nodeList);
            for (final Iterator<Node> iterator = cellNodeList.iterator(); iterator.hasNext();) {
                final Node node = iterator.next();
                if (node.getType() != NodeType.CELL_TITLE) {
                    iterator.remove();
                }
            }

            try {
                final String documentString = baseDocument.getText(0, baseDocument.getLength());

                // Find the locations of all the cells we want to hide. If a cell has no
                // content after its title, then don't add a fold for that cell.
                final List<Cell> cellList = CellUtils.getCellLocationsAsList(cellNodeList,
                                                                             documentString);
                for(final Cell cell : cellList) {
                    // Convert to zero-based line offsets.
                    int startOfCell = cell.getStartLine() - 1;
                    final int endOfCell = cell.getEndLine() - 1;

                    // Skip blank lines at the start of the cell.
                    while(startOfCell < endOfCell) {
                        final int rowStart = Utilities.getRowStartFromLineOffset(baseDocument, startOfCell);

                        if(!Utilities.isRowWhite(baseDocument, rowStart)) {
                            // This row does not consist entirely of white space
                            break;
                        }
                        ++startOfCell;
                    }

                    if (startOfCell != endOfCell) {
                        // The first non-blank line stays visible; the fold begins at its end.
                        final int startOfFold = DocumentUtils.getRowEndFromLine(baseDocument,
                                                                                startOfCell);
                        // Ending at the last non-blank line at or above endOfCell keeps trailing
                        // blank lines outside the fold.
                        final int endOfFold = getPreviousNonWhite(baseDocument, endOfCell);
                        final FoldInfo newFold = new FoldInfo(baseDocument.createPosition(startOfFold),
                                                              baseDocument.createPosition(endOfFold));
                        folds.add(newFold);
                    }
                }
            } catch (final Exception e) {
                LOGGER.nbDebugLog(e);
            }

            return folds;
        }

        // CELL is the only type reporting SECONDARY; every other type keeps the PRIMARY default.
        @Override
        protected Priority getPriority()
        {
            return Priority.SECONDARY;
        }
    },

    CLASSDEF("classdef", "...", NodeType.CLASSDEF),
    WHILE("while", "...", NodeType.WHILE),
    FOR("for", "...", new NodeType[] { NodeType.FOR, NodeType.PARFOR }),
    PROPERTIES("properties", "...", NodeType.PROPERTIES),
    ENUMERATION("enumeration", "...", NodeType.ENUMERATION),
    EVENTS("events", "...", NodeType.EVENTS),
    METHODS("methods", "...", NodeType.METHODS),
    SPMD("spmd", "...", NodeType.SPMD),

    /**
     * Off by default. The start is taken from the node returned by getIfheadNode rather than the
     * IF node itself.
     */
    IF("if", "...", false, false, new NodeType[] { NodeType.IF })
    {
        @Override
        protected Node getNodeForDerivingStartPosition(final Node node)
        {
            return MTreeUtils.getIfheadNode(node);
        }
    },

    TRY("try", "...", NodeType.TRY)
    {
        @Override
        protected FoldInfo createFoldForNode(final Node node,
                                             final BaseDocument baseDocument) throws BadLocationException
        {
            // The fold starts at the end of the node's first line, not at the end of a possibly
            // multi-line statement.
            final int startOfFold = DocumentUtils.getRowEndFromLine(baseDocument, node.getStartLine() - 1);

            // End should include the "end"
            final int endOfFold = Utilities.getRowStartFromLineOffset(baseDocument, node.getEndLine() - 1)
                                  + node.getEndColumn();
            return new FoldInfo(baseDocument.createPosition(startOfFold),
                                baseDocument.createPosition(endOfFold));
        }
    },

    /**
     * Off by default. Produces one fold for the whole switch body plus one for each case or
     * otherwise.
     */
    SWITCH("switch", "...", false, false, new NodeType[] { NodeType.SWITCH })
    {
        @Override
        protected List<FoldInfo> collectFolds(final BaseDocument baseDocument,
                                              final List<Node> nodeList)
        {
            final List<FoldInfo> folds = new ArrayList<FoldInfo>();
            for (final Node node : nodeList) {
                try {
                    if (node.getType() == NodeType.SWITCH) {
                        // Add a fold for the body of the switch
                        final int openingTagEnd = DocumentUtils.getRowEndFromLine(baseDocument,
                                                                                  node.getStartLine() - 1);
                        // The end column is added to the start offset of the last line; for a row
                        // starting at 200 with end column 3 this gives 203.
                        final int closingTagEnd = Utilities.getRowStartFromLineOffset(baseDocument,
                                                                                      node.getEndLine() - 1)
                                                  + node.getEndColumn();
                        folds.add(new FoldInfo(baseDocument.createPosition(openingTagEnd),
                                               baseDocument.createPosition(closingTagEnd)));

                        // Add folds for the cases and otherwise.
                        Node current = node.getRight();
                        while (current != null) {
                            // Comments and cell titles get no fold of their own. Since the
                            // previous case ends where its next sibling starts, a comment after a
                            // case lies outside that case's fold.
                            if (current.getType() == NodeType.COMMENT ||
                                current.getType() == NodeType.CELL_TITLE ||
                                current.getType() == NodeType.BLOCK_COMMENT) {
                                current = current.getNext();
                                continue;
                            }

                            // With assertions disabled, any other node type here is folded like a
                            // case.
                            assert current.getType() == NodeType.CASE || current.getType() == NodeType.OTHERWISE;

                            // Start of the fold for the case block is the end of the case statement
                            final int endOfStatement = MFoldInfoCollector.findEndOfStatement(current);
                            final int startOfFold = getPreviousNonWhite(baseDocument, endOfStatement - 1);

                            // End position is the start of the next statement (if there is one) or the "end"
                            final int endOfFold;
                            final Node next = current.getNext();
                            if (next == null) {
                                // Stepping back three characters moves before the closing "end"
                                // keyword. The fold then ends just after the last non-white
                                // character ahead of it.
                                final int document_end = Utilities.getFirstNonWhiteBwd(baseDocument,
                                                                                       closingTagEnd - 3);
                                assert document_end != -1;
                                endOfFold = document_end + 1;
                            }
                            else {
                                endOfFold = getIntermediaryStart(baseDocument, next);
                            }

                            folds.add(new FoldInfo(baseDocument.createPosition(startOfFold),
                                                   baseDocument.createPosition(endOfFold)));

                            current = next;
                        }
                    }
                } catch (final BadLocationException e) {
                    LOGGER.nbDebugLog(e);
                }
            }
            return folds;
        }
    },

    /**
     * Runs from the end of the first line to the end of the last line; the end column is not used.
     */
    BLOCK_COMMENT("blockcomments","...%}", NodeType.BLOCK_COMMENT)
    {
        @Override
        protected FoldInfo createFoldForNode(final Node node,
                                             final BaseDocument baseDocument) throws BadLocationException
        {
            final int startPos = DocumentUtils.getRowEndFromLine(baseDocument, node.getStartLine() - 1);

            // We want the end of the comment (not start), so just use the line end.
            final int endPos =  DocumentUtils.getRowEndFromLine(baseDocument, node.getEndLine() - 1);
            return new FoldInfo(baseDocument.createPosition(startPos),
                                baseDocument.createPosition(endPos));
        }
    };

    /**
     * Groups fold types for getFoldTypesWithPriority.
     */
    static enum Priority
    {
        PRIMARY, SECONDARY
    }

    private final String fTypeName;
    private final FoldType fFoldType;
    private final String fFoldedViewRepresentation;
    private final NodeType[] fMTreeNodeTypes;
    private final boolean fDefaultFoldEnabled;
    private final boolean fDefaultFoldedOpenOpen;

    private static final ResourceBundle BUNDLE = java.util.ResourceBundle.getBundle(MFoldType.class.getPackage().getName()
                                                                                    + ".resources.RES_mcode");
    private static final ErrorLogger LOGGER = ErrorLogger.getLogger();


    /**
     * The first flag is the fold's default enabled state. The second is whether it starts
     * collapsed on file open.
     */
    MFoldType(final String typeName, final String foldedViewRepresentation,
              final boolean defaultFolded, final boolean defaultFoldedOpenOpen,
              final NodeType... forNodeTypes)
    {
        fTypeName = typeName;
        fFoldType = new FoldType(typeName);
        fFoldedViewRepresentation = foldedViewRepresentation;
        fMTreeNodeTypes = forNodeTypes;
        fDefaultFoldEnabled = defaultFolded;
        fDefaultFoldedOpenOpen = defaultFoldedOpenOpen;
    }

    /**
     * Enabled by default and not collapsed on open.
     */
    MFoldType(final String typeName, final String foldedViewRepresentation,
              final NodeType... forNodeTypes)
    {
        this(typeName, foldedViewRepresentation, true, false, forNodeTypes);
    }

    /**
     * Collect folds for this type from a given mTree.
     *
     * @param baseDocument the document the fold should be shown in
     * @param nodeList the list of nodes to turn into folds
     * @return folds from these nodes
     */
    protected List<FoldInfo> collectFolds(final BaseDocument baseDocument,
                                          final List<Node> nodeList)
    {
        final List<FoldInfo> newFolds = new ArrayList<FoldInfo>();
        for (final Node node : nodeList) {
            try {
                // Only nodes of this type's node types are folded. A null fold is skipped. A bad
                // offset skips only that node.
                if (isNodeTypeDesired(node, fMTreeNodeTypes)) {
                    final FoldInfo newFold = createFoldForNode(node, baseDocument);
                    if (newFold != null) {
                        newFolds.add(newFold);
                    }
                }
            } catch (final BadLocationException e) {
                LOGGER.nbDebugLog(e);
            }
        }
        return newFolds;
    }


    protected Priority getPriority()
    {
        return Priority.PRIMARY;
    }

    public boolean isFoldEnabled()
    {
        // The constructor default applies until the preference has been set.
        final boolean foldEnabled = Prefs.getBooleanPref(getFoldEnabledPrefKey(),
                                                         isFoldEnabledByDefault());
        return foldEnabled;
    }

    public void setFoldEnabled(final boolean newState)
    {
        Prefs.setBooleanPref(getFoldEnabledPrefKey(), newState);
    }

    public boolean isFoldedUponOpen()
    {
        final boolean foldedUponOpen = Prefs.getBooleanPref(getFoldedUponOpenPrefKey(),
                                                            isFoldedUponOpenByDefault());
        return foldedUponOpen;
    }

    public void setFoldedUponOpen(final boolean newState)
    {
        Prefs.setBooleanPref(getFoldedUponOpenPrefKey(), newState);
    }

    /**
     * Get the name of the preference key used to indicate whether code folding is enabled for this type.
     *
     * @return the preference key
     */
    public String getFoldEnabledPrefKey()
    {
        // For FUNCTION the key is "EditorMCodeFoldEnabledfunction".
        return "EditorMCodeFoldEnabled" + getName();
    }


    /**
     * Get the name of the preference key used to indicate whether code folding should begin
     * folded when opening a file for this type.
     *
     * @return the preference key
     */
    public String getFoldedUponOpenPrefKey()
    {
        return "EditorMCodeFoldCollapseFileOpen" + getName();
    }


    /**
     * Get the localized name of this type for inclusion in the preference dialog.
     *
     * @return the display name of this type
     */
    public String getPrefTableEntry()
    {
        // For HELP_COMMENT the key is "pref.codefolds.Mhelp-comments". A missing entry makes
        // getString throw MissingResourceException.
        return BUNDLE.getString("pref.codefolds.M" + getName());
    }

    /**
     * @return the name of the fold type.
     */
    public String getName()
    {
        return fTypeName;
    }


    @Override
    public String toString()
    {
        return getName();
    }


    /**
     * Get the underlying fold type.
     *
     * @return the underlying fold type.
     */
    /*package*/FoldType getType()
    {
        return fFoldType;
    }


    /**
     * Get the string representation of this fold type when folded.
     *
     * @return the string representation of this fold type when folded.
     */
    /*package*/String getCollapsedRepresentation()
    {
        return fFoldedViewRepresentation;
    }


    /**
     * Get the node types that are needed to be present within the MTree for this type.
     *
     * @return the MTree node types needed for this type.
     */
    /*package*/final NodeType[] getMTreeNodeTypes()
    {
        // Returns the field itself, not a copy, so callers must not modify it.
        return fMTreeNodeTypes;
    }


    /**
     * Is this fold enabled by default?
     *
     * @return {@code true} if this fold is enabled by default
     *         {@code false} otherwise.
     */
    private boolean isFoldEnabledByDefault()
    {
        return fDefaultFoldEnabled;
    }


    /**
     * Initially start with this fold collapsed for newly opened files.
     *
     * @return {@code true} if this fold is folded upon opening a file,
     *         {@code false} otherwise.
     */
    private boolean isFoldedUponOpenByDefault()
    {
        return fDefaultFoldedOpenOpen;
    }


    /**
     * Get the node types that are needed to be present within the MTree for currently enabled folds.
     *
     * @return the MTree node types needed for the currently enabled folds.
     */
    /*package*/static NodeType[] getNodesNeededForFolds()
    {
        // The set removes types listed by several folds, such as FUNCTION. Preferences are read on
        // every call, and the result order is unspecified.
        final Set<NodeType> neededNodes = new HashSet<NodeType>();
        for (MFoldType fold : MFoldType.values()) {
            if (fold.isFoldEnabled()) {
                neededNodes.addAll(Arrays.asList(fold.getMTreeNodeTypes()));
            }
        }

        return neededNodes.toArray(new NodeType[neededNodes.size()]);
    }


    /**
     * Determine if a certain preference key is the MCode fold enabled key.
     *
     * @param prefKey a preference key
     * @return {@code true} if {@code prefKey} is the MCode fold enabled key,
     *         {@code false} otherwise.
     */
    public static boolean isFoldEnabledPrefKey(final String prefKey)
    {
        for (MFoldType fold : MFoldType.values()) {
            if (fold.getFoldEnabledPrefKey().equals(prefKey)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Determine if a certain preference key is the MCode fold collapsed on file open key.
     *
     * @param prefKey a preference key
     * @return {@code true} if {@code prefKey} is the MCode fold collapsed on file open key,
     *         {@code false} otherwise.
     */
    public static boolean isFoldedUponOpenPrefKey(final String prefKey)
    {
        for (MFoldType fold : MFoldType.values()) {
            if (fold.getFoldedUponOpenPrefKey().equals(prefKey)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Throws for any key not built by one of the two key methods. Callers can test with
     * isFoldEnabledPrefKey or isFoldedUponOpenPrefKey first.
     */
    public static MFoldType getFoldForPrefKey(final String prefKey)
    {
        for (MFoldType foldType : MFoldType.values()) {
            if ((foldType.getFoldEnabledPrefKey().equals(prefKey)) ||
                (foldType.getFoldedUponOpenPrefKey().equals(prefKey))) {
                return foldType;
            }
        }

        throw new IllegalArgumentException("There is no fold type for prefKey " + prefKey);
    }

    /**
     * Given a node, create a fold for that node. The fold starts at the end of the last
     * non-blank line of the statement that begins the start node and ends at the end column
     * of the node on its last line.
     *
     * @param node the node to create a fold for
     * @param baseDocument the document to create the fold in
     * @return the created fold
     * @throws BadLocationException
     */
    protected FoldInfo createFoldForNode(final Node node,
                                         final BaseDocument baseDocument) throws BadLocationException
    {
        final Node startNode = getNodeForDerivingStartPosition(node);
        // The statement end is used as a one-based line; minus 1 gives the zero-based line, and
        // the fold starts at the end of the nearest non-blank line at or above it.
        final int startOfStatement = MFoldInfoCollector.findEndOfStatement(startNode);
        final int startPos = getPreviousNonWhite(baseDocument, startOfStatement - 1);

        // If this assert fails, it means that a node type was passed in that does not
        // have a populated end position. Make sure that it does.
        final int endRow = node.getEndLine() - 1;
        // Checked only when assertions are enabled; otherwise a non-positive end line reaches
        // getRowStartFromLineOffset unchecked.
        assert endRow >= 0 : "This method can only be used if the end line is stored in the " +
             "node. Failed for node '" + node + "'.";

        final int lineOffset = endRow;
        final int lineStartPos = Utilities.getRowStartFromLineOffset(baseDocument, lineOffset);
        final int endPos = lineStartPos + node.getEndColumn();
        return new FoldInfo(baseDocument.createPosition(startPos), baseDocument.createPosition(endPos));
    }


    /**
     * If the Node for deriving the start position needs to be different
     * from the node being turned into a fold then this method should be overridden.  It
     * returns the node to derive the start from given the node generating the fold.
     *
     * @param node The node passed in to createFold
     * @return The node from which to derive the start of the fold.
     */
    protected Node getNodeForDerivingStartPosition(final Node node)
    {
        return node;
    }


    /**
     * Given a priority, return all the fold types with that priority.
     *
     * @param priority the priority
     * @return the types with that priority
     */
    static List<MFoldType> getFoldTypesWithPriority(final Priority priority)
    {
        // Keeps declaration order, because values() returns constants in that order.
        final List<MFoldType> priorityList = new ArrayList<MFoldType>();
        for(final MFoldType foldType : MFoldType.values()) {
            if(foldType.getPriority() == priority) {
                priorityList.add(foldType);
            }
        }

        return priorityList;
    }


    /**
     * An empty array matches no node.
     */
    private static boolean isNodeTypeDesired(final Node node, final NodeType[] desiredTypes)
    {
        for (final NodeType type : desiredTypes) {
            if (type == node.getType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * anchorPos is a zero-based line index. Lines are walked upward until one has a non-white
     * character, and the end offset of that line is returned; blank lines 4 and 5 under text on
     * line 3 give the end of line 3. A non-blank line must exist at or above the anchor.
     */
    private static int getPreviousNonWhite(final BaseDocument doc, int anchorPos) throws BadLocationException
    {
        int row = -1;

        while (anchorPos >= 0 && row == -1) {
            final int rowStart = Utilities.getRowStartFromLineOffset(doc, anchorPos);
            row = Utilities.getRowLastNonWhite(doc, rowStart);
            --anchorPos;
        }
        assert row != -1;

        return Utilities.getRowEnd(doc, row);
    }

    /**
     * Searches backward from a position derived from the next node's start line and column. If the
     * last non-white character before it is on an earlier row, the fold ends at that row's end. If
     * it is on the same row, the fold ends just after that character.
     */
    private static int getIntermediaryStart(final BaseDocument baseDocument, final Node nextNode) throws BadLocationException
    {
        final int rowStart = Utilities.getRowStartFromLineOffset(baseDocument, nextNode.getStartLine() - 1);
        final int pos = rowStart + nextNode.getStartColumn() - 1;
        final int endPosition = Utilities.getFirstNonWhiteBwd(baseDocument, pos);
        assert endPosition != -1;
        final int rowEnd = Utilities.getRowEnd(baseDocument, endPosition);
        return rowEnd < pos ? rowEnd : endPosition + 1;
    }
}
