/*
 * Derives cell line ranges from an MTree's CELL_TITLE nodes and the source text. Each title yields
 * a cell that runs up to the next title among its siblings, plus any following blank lines. The
 * first title in a sibling list also yields an implicit cell for the code or blank lines above it.
 * Blank lines are found once per call as one-based numbers, and the result is sorted by Cell's
 * ordering.
 */
package com.mathworks.widgets.text.mcode.cell;

import com.mathworks.widgets.text.mcode.MTree;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CellUtils
{
    private CellUtils()
    {
    }

    /**
     * Parses the text and returns the sorted cells as flat pairs of start and end lines.
     */
    public static int[] getCellLocations(String text)
    {
        MTree mTree = MTree.parse(text);
        List<Cell> cells = getCellLocationsAsList(
                mTree.findAsList(MTree.NodeType.CELL_TITLE), text);
        int[] cellLocations = new int[2 * cells.size()];
        int i = 0;
        for (Cell cell : cells) {
            cellLocations[i++] = cell.getStartLine();
            cellLocations[i++] = cell.getEndLine();
        }
        return cellLocations;
    }

    /**
     * Finds cell titles and details about them.
     *
     * Cell ranges 2 and 3 are started implicitly. Cell ranges 1 and 4 are where the cells are broken.
     *
     * 1: xx
     * 2: yy
     * 3:
     * 4: zz
     */
    public static List<Cell> getCellLocationsAsList(
            List<MTree.Node> cellTitleNodes, String text)
    {
        final List<Cell> cells = new LinkedList<Cell>();
        List<Integer> blankLines = findBlankLines(text);

        for (MTree.Node cellTitleNode : cellTitleNodes) {
            assert cellTitleNode.getType() == MTree.NodeType.CELL_TITLE;
            cells.add(createCell(cellTitleNode, blankLines));

            // Only the first title among its siblings gets a cell for what precedes it; each later
            // title is covered by the cell of the title before it.
            if (isFirstCellBreakInBlock(cellTitleNode)) {
                Cell cellAbove = createImplicitCellAbove(cellTitleNode,
                        blankLines);
                if (cellAbove != null) {
                    cells.add(cellAbove);
                }
            }
        }

        Collections.sort(cells);
        return cells;
    }

    private static Cell createImplicitCellAbove(MTree.Node cellTitleNode,
            List<Integer> blankLines)
    {
        if (cellTitleNode.getPrevious() != null) {
            return createCell(getFirstNodeInList(cellTitleNode), blankLines);
        } else {
            if (blankLines.contains(cellTitleNode.getStartLine() - 1)) {
                int startLine = cellTitleNode.getStartLine();
                while (blankLines.contains(startLine - 1)) {
                    startLine--;
                }
                return new Cell(startLine,
                        cellTitleNode.getStartLine() - 1, true);
            } else {
                return null;
            }
        }
    }

    private static boolean isFirstCellBreakInBlock(MTree.Node cellTitleNode)
    {
        MTree.Node previousNode = cellTitleNode;
        while (true) {
            previousNode = previousNode.getPrevious();
            if (previousNode == null) {
                return true;
            } else if (previousNode.getType() == MTree.NodeType.CELL_TITLE) {
                return false;
            }
        }
    }

    private static Cell createCell(MTree.Node node, List<Integer> blankLines)
    {
        boolean isImplicit = node.getType() != MTree.NodeType.CELL_TITLE;
        int startLine = node.getStartLine();
        if (isImplicit) {
            // Ensure title of a statement is not mistaken for a cell.
            if (node.getParent() != null
                    && node.getParent().getStartLine() == startLine) {
                startLine += 1;
            }

            // Blank lines directly above become part of the implicit cell.
            while (blankLines.contains(startLine - 1)) {
                startLine--;
            }
        }

        final int endLine = getCellEnd(node, blankLines);
        return new Cell(startLine, endLine, isImplicit);
    }

    private static MTree.Node getFirstNodeInList(MTree.Node node)
    {
        MTree.Node firstNode = node;
        while (node != null) {
            firstNode = node;
            node = firstNode.getPrevious();
        }
        return firstNode;
    }

    private static int getCellEnd(MTree.Node node, List<Integer> blankLines)
    {
        MTree.Node lastNonBlock = node;
        while (lastNonBlock.getNext() != null
                && lastNonBlock.getNext().getType() != MTree.NodeType.CELL_TITLE) {
            lastNonBlock = lastNonBlock.getNext();
        }

        int nodeEnd = Math.max(lastNonBlock.getStartLine(),
                lastNonBlock.getEndLine());

        // While the trailing nodes are comments, extend the end to cover the
        // statements preceding them.
        MTree.Node curNode = lastNonBlock;
        while (curNode.getType() == MTree.NodeType.COMMENT
                && curNode.getPrevious() != null) {
            nodeEnd = Math.max(curNode.getPrevious().getEndLine(), nodeEnd);
            curNode = curNode.getPrevious();
        }

        while (blankLines.contains(nodeEnd + 1)) {
            nodeEnd++;
        }

        return nodeEnd;
    }

    private static List<Integer> findBlankLines(String text)
    {
        // Each line between terminators is counted from 1, and a line with only whitespace is
        // recorded.
        Pattern linePattern = Pattern.compile("^.*$", Pattern.MULTILINE);
        Pattern blankPattern = Pattern.compile("^\\s*$");
        Matcher lineMatcher = linePattern.matcher(text);
        List<Integer> blankLines = new LinkedList<Integer>();
        int curLine = 0;
        while (lineMatcher.find()) {
            curLine++;
            String line = lineMatcher.group();
            if (blankPattern.matcher(line).matches()) {
                blankLines.add(curLine);
            }
        }
        return blankLines;
    }
}
