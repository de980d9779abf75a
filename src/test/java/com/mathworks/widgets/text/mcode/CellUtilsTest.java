package com.mathworks.widgets.text.mcode;

import static com.mathworks.widgets.text.mcode.NativeTree.n;
import static com.mathworks.widgets.text.mcode.NativeTree.tree;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mathworks.widgets.text.mcode.MTree.NodeType;
import com.mathworks.widgets.text.mcode.cell.Cell;
import com.mathworks.widgets.text.mcode.cell.CellUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J25: cell boundaries from the cell titles of a parse tree. */
public class CellUtilsTest {
    private static String cells(MTree tree, String text) {
        List<String> ranges = new ArrayList<String>();
        for (Cell cell : CellUtils.getCellLocationsAsList(tree.findAsList(NodeType.CELL_TITLE), text)) {
            ranges.add(cell.getStartLine() + "-" + cell.getEndLine() + (cell.isStartImplicit() ? "i" : ""));
        }
        return ranges.toString();
    }

    @Test
    public void cellsRunFromEachTitleToTheNextWithTheCodeAboveAsAnImplicitCell() {
        String text = "x = 1;\n\n%% First\ny = 2;\n\n%% Second\nz = 3;";
        MTree tree = tree(n(NodeType.EXPR, 1).then(n(NodeType.CELL_TITLE, 3).text("First"), n(NodeType.EXPR, 4),
                n(NodeType.CELL_TITLE, 6).text("Second"), n(NodeType.EXPR, 7)));
        assertEquals("[1-2i, 3-5, 6-7]", cells(tree, text));
    }

    @Test
    public void blankLinesAboveAFirstTitleFormAnImplicitCellAndBlankLinesBelowJoinTheCell() {
        String text = "\n\n%% A\nx = 1;\n% note\n\n";
        MTree tree = tree(n(NodeType.CELL_TITLE, 3).text("A").then(n(NodeType.EXPR, 4), n(NodeType.COMMENT, 5)));
        assertEquals("[1-2i, 3-6]", cells(tree, text));
        // A title at the top with nothing blank above starts no implicit cell.
        assertEquals("[1-2]", cells(tree(n(NodeType.CELL_TITLE, 1).text("A").then(n(NodeType.EXPR, 2))), "%% A\nx"));
    }

    @Test
    public void textWithoutCellsHasNone() {
        assertArrayEquals(new int[0], CellUtils.getCellLocations(""));
    }
}
