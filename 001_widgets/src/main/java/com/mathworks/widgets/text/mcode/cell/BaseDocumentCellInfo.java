/*
 * Tracks the code cells of an editor document as Swing positions and answers line-based navigation
 * queries about them. Most queries first call checkTree, which rebuilds the cell list from the
 * document's MTree when that tree is valid. After a rebuild, an implicit whole-file cell is added
 * if no cell starts at or before the first non-whitespace character, and the cell ending last is
 * stretched to the document end. While the tree is invalid the old positions are kept, so cells
 * move with edits. Returned lines are zero-based, while Cell lines are one-based.
 */
package com.mathworks.widgets.text.mcode.cell;

import com.mathworks.util.ArrayUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

public class BaseDocumentCellInfo
{
    private final BaseDocument fDoc;
    /**
     * Ordered by start (enclosing cell first on ties); getCurrentCell and the previous and next
     * lookups depend on this order.
     */
    private List<BaseDocumentCell> fCells = new ArrayList<BaseDocumentCell>();
    /**
     * Compared by identity in isCellSameAsLast, so it matches only while no rebuild has replaced
     * the cell objects.
     */
    private BaseDocumentCell fLastCell;

    public BaseDocumentCellInfo(BaseDocument doc)
    {
        assert (doc != null);
        fDoc = doc;
    }

    public BaseDocument getDocument()
    {
        return fDoc;
    }

    public int[] getTitleLines()
    {
        checkTree();
        // Only explicit cells contribute; a start whose line lookup fails is logged and left out.
        List<Integer> titleLines = new LinkedList<Integer>();
        for (BaseDocumentCell cell : fCells) {
            if (!cell.fIsImplicit) {
                try {
                    titleLines.add(Utilities.getLineOffset(fDoc,
                            cell.fStartPos.getOffset()));
                } catch (BadLocationException ex) {
                    Log.logException(ex);
                }
            }
        }
        return ArrayUtils.unbox(titleLines.toArray(new Integer[0]));
    }

    public int[] getAllCellStarts()
    {
        checkTree();
        int[] cellStarts = new int[fCells.size()];
        int i = 0;
        for (BaseDocumentCell cell : fCells) {
            try {
                // If the lookup throws, i has already advanced, so that slot stays 0.
                cellStarts[i++] = Utilities.getLineOffset(fDoc,
                        cell.fStartPos.getOffset());
            } catch (BadLocationException ex) {
                Log.logException(ex);
            }
        }
        return cellStarts;
    }

    public int[] getAllCellStartsAndEnds()
    {
        checkTree();
        // Two slots per cell, as pairs [start0, end0, start1, end1, ...].
        int[] cellBounds = new int[fCells.size() * 2];
        int i = 0;
        for (BaseDocumentCell cell : fCells) {
            try {
                cellBounds[i++] = Utilities.getLineOffset(fDoc,
                        cell.fStartPos.getOffset());
                cellBounds[i++] = Utilities.getLineOffset(fDoc,
                        cell.fEndPos.getOffset());
            } catch (BadLocationException ex) {
                Log.logException(ex);
            }
        }
        return cellBounds;
    }

    /**
     * Returns the last cell in list order whose offsets enclose position (inclusive), or null.
     * Since cells sharing a start are sorted enclosing-first, a nested cell wins: cells [0,100]
     * and [40,60] at position 50 give the second. The scan stops at the first cell starting after
     * position.
     */
    private BaseDocumentCell getCurrentCell(int position, boolean validate)
    {
        if (validate) {
            checkTree();
        }
        BaseDocumentCell cell = null;
        for (BaseDocumentCell curCell : fCells) {
            final int startOffset = curCell.fStartPos.getOffset();
            final int endOffset = curCell.fEndPos.getOffset();
            if (startOffset <= position && endOffset >= position) {
                cell = curCell;
            }
            if (startOffset > position) {
                break;
            }
        }
        return cell;
    }

    public int getPrevCellStartLine(int position)
    {
        BaseDocumentCell curCell = getCurrentCell(position, true);
        int lineOffset = -1;
        try {
            if (curCell != null) {
                int cellStartOffset = DocumentUtils.getLineStartAfterWhitespace(
                        fDoc,
                        Utilities.getLineOffset(fDoc,
                                curCell.fStartPos.getOffset()));
                // Past the offset DocumentUtils gives for the cell's start line, "previous" means
                // the top of the current cell; otherwise it means the prior cell in the list, or
                // -1 if there is none.
                if (position > cellStartOffset) {
                    lineOffset = Utilities.getLineOffset(fDoc, cellStartOffset);
                } else {
                    int curCellIdx = fCells.indexOf(curCell);
                    int prevCellIdx = curCellIdx - 1;
                    if (prevCellIdx >= 0) {
                        lineOffset = Utilities.getLineOffset(fDoc,
                                fCells.get(prevCellIdx).fStartPos.getOffset());
                    }
                }

            }

        } catch (BadLocationException ex) {
            Log.logException(ex);
        }
        return lineOffset;
    }

    /**
     * Returns -1 when no cell contains position or the current cell is last in the list.
     */
    public int getNextCellStartLine(int position)
    {
        BaseDocumentCell curCell = getCurrentCell(position, true);
        int lineOffset = -1;
        try {
            if (curCell != null) {
                int curCellIdx = fCells.indexOf(curCell);
                int nextCellIdx = curCellIdx + 1;
                if (nextCellIdx < fCells.size()) {
                    lineOffset = Utilities.getLineOffset(fDoc, fCells.get(
                            nextCellIdx).fStartPos.getOffset());
                }
            }
        } catch (BadLocationException ex) {
            Log.logException(ex);
        }
        return lineOffset;
    }

    public int[] getStartAndEndOfCell(int position)
    {
        BaseDocumentCell curCell = getCurrentCell(position, true);
        try {
            // Returns null when no cell contains position; a failed line lookup also yields null.
            return curCell != null ? curCell.getRange(fDoc) : null;
        } catch (BadLocationException ex) {
            Log.logException(ex);
            return null;
        }
    }

    public void storeCurrentCell(int position)
    {
        fLastCell = getCurrentCell(position, true);
    }

    public boolean isCellSameAsLast(int position)
    {
        // Passes validate false because a rebuild creates new cell objects, so the identity check
        // would fail even for an unchanged range.
        return fLastCell == getCurrentCell(position, false);
    }

    public boolean isOneImplicitCell()
    {
        checkTree();
        // True only when the single cell is implicit, such as the whole-file cell.
        return fCells.size() == 1 && fCells.get(0).fIsImplicit;
    }

    private void checkTree()
    {
        final MTree tree = MDocumentUtils.getMTree(fDoc);
        if (tree.isValid()) {
            try {
                List<Cell> cells = CellUtils.getCellLocationsAsList(
                        tree.findAsList(MTree.NodeType.CELL_TITLE), fDoc.getText(0,
                                fDoc.getLength()));
                // The list is cleared only after the text and cells are obtained, so a failure
                // reading the text keeps the old cells. A failure converting a cell leaves the
                // list partly filled and logs every cell.
                try {
                    fCells.clear();
                    for (Cell cell : cells) {
                        fCells.add(new BaseDocumentCell(cell, fDoc));
                    }
                } catch (BadLocationException ex) {
                    // Log the cells that could not be converted as diagnostic information.
                    Log.log("Error creating base document cells from regular cells (below). "
                            + "Please geck this diagnostic information and attach "
                            + "the file you are editing.\n");
                    for (Cell cell : cells) {
                        Log.log(cell.toString() + "\n");
                    }
                    Log.logException(ex);
                }
            } catch (BadLocationException ex) {
                Log.logException(ex);
            }

            try {
                final int firstNonWhite = Utilities.getFirstNonWhiteFwd(fDoc, 0);
                // Text ahead of the first cell needs a cell, so an implicit one spanning the whole
                // document goes to the front.
                if (fCells.size() == 0
                        || fCells.get(0).fStartPos.getOffset() > firstNonWhite) {
                    addCellForWholeFile();
                }
            } catch (BadLocationException ex) {
                Log.logException(ex);
            }

            assert !fCells.isEmpty() : "Should be at least one cell.";
            int cellWithLastEndIdx = 0;
            for (int i = 1; i < fCells.size(); ++i) {
                if (fCells.get(i).fEndPos.getOffset() > fCells.get(
                        cellWithLastEndIdx).fEndPos.getOffset()) {
                    cellWithLastEndIdx = i;
                }
            }
            // Trailing text goes to the cell reaching furthest: with length 100 and cell ends 80
            // and 95, the 95 cell is replaced at the same index by one ending at 100. The
            // replacement keeps the original start and implicit flag.
            if (fCells.get(cellWithLastEndIdx).fEndPos.getOffset() < fDoc.getLength()) {
                BaseDocumentCell sectionToExtend = fCells.get(cellWithLastEndIdx);
                fCells.remove(cellWithLastEndIdx);
                try {
                    Position startPos = sectionToExtend.fStartPos;
                    final Position endPos = fDoc.createPosition(fDoc.getLength());
                    fCells.add(cellWithLastEndIdx, new BaseDocumentCell(
                            startPos, endPos, sectionToExtend.fIsImplicit));
                } catch (BadLocationException ex) {
                    Log.logException(ex);
                }
            }
        } else if (fCells.size() == 0
                || (fCells.size() == 1 && fCells.get(0).isEmpty())) {
            fCells.clear();
            addCellForWholeFile();
        }
    }

    private void addCellForWholeFile()
    {
        try {
            // On an empty document this cell is empty, and the invalid-tree branch replaces it on
            // the next call.
            fCells.add(0, new BaseDocumentCell(fDoc.createPosition(0), fDoc.createPosition(fDoc.getLength()), true));
        } catch (BadLocationException ex) {
            Log.logException(ex);
        }
    }

    private static class BaseDocumentCell
    {
        private final Position fStartPos;
        private final Position fEndPos;
        private final boolean  fIsImplicit;

        private BaseDocumentCell(Cell cell, BaseDocument doc)
                throws BadLocationException
        {
            // Cell [3, 5] starts at the row start of line index 2 and ends at the row end of line
            // index 4.
            this(doc.createPosition(Utilities.getRowStartFromLineOffset(doc,
                    cell.getStartLine() - 1)),
                    doc.createPosition(DocumentUtils.getRowEndFromLine(doc,
                            cell.getEndLine() - 1)), cell.isStartImplicit());
        }

        private BaseDocumentCell(Position start, Position end,
                boolean isImplicit)
        {
            fStartPos = start;
            fEndPos = end;
            fIsImplicit = isImplicit;
        }

        private boolean isEmpty()
        {
            // Zero length occurs, for example, for the whole-file cell of an empty document.
            return fStartPos.getOffset() == fEndPos.getOffset();
        }

        private int[] getRange(BaseDocument doc) throws BadLocationException
        {
            return new int[] {
                    Utilities.getLineOffset(doc, fStartPos.getOffset()),
                    Utilities.getLineOffset(doc, fEndPos.getOffset()) };
        }
    }
}
