/*
 * Checks how CellUtils splits M text into cells at "%%" titles and how BaseDocumentCellInfo tracks
 * a document's cells as text is inserted. The string-based helpers report 1-based start and end
 * lines, while the document form uses zero-based lines and is queried on the event thread.
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.text.mcode.MTree.NodeType;
import com.mathworks.widgets.text.mcode.cell.BaseDocumentCellInfo;
import com.mathworks.widgets.text.mcode.cell.Cell;
import com.mathworks.widgets.text.mcode.cell.CellUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;

/** Cell boundaries from the cell titles of M text, and of a document as it is edited. */
public class CellUtilsTest {
    /**
     * Parses the text, hands its CELL_TITLE nodes and the text to CellUtils, and prints each cell
     * as start-end with an "i" suffix when the cell's start is implicit.
     */
    private static String cells(String text) {
        List<String> ranges = new ArrayList<String>();
        for (Cell cell : CellUtils.getCellLocationsAsList(MTree.parse(text).findAsList(NodeType.CELL_TITLE), text)) {
            ranges.add(cell.getStartLine() + "-" + cell.getEndLine() + (cell.isStartImplicit() ? "i" : ""));
        }
        return ranges.toString();
    }

    @Test
    public void cellsRunFromEachTitleToTheNextWithTheCodeAboveAsAnImplicitCell() {
        String text = "x = 1;\n\n%% First\ny = 2;\n\n%% Second\nz = 3;";
        // Lines are 1-based: "x = 1;" and the blank line make the implicit cell 1-2, "%% First"
        // opens 3-5, and "%% Second" opens 6-7. getCellLocations gives the same bounds as a flat
        // start, end array.
        assertEquals("[1-2i, 3-5, 6-7]", cells(text));
        assertArrayEquals(new int[] {1, 2, 3, 5, 6, 7}, CellUtils.getCellLocations(text));
    }

    @Test
    public void blankLinesAboveAFirstTitleFormAnImplicitCellAndBlankLinesBelowJoinTheCell() {
        assertEquals("[1-2i, 3-6]", cells("\n\n%% A\nx = 1;\n% note\n\n"));
        // A title at the top with nothing blank above starts no implicit cell.
        assertEquals("[1-2]", cells("%% A\nx"));
    }

    @Test
    public void textWithoutCellsHasNone() {
        assertArrayEquals(new int[0], CellUtils.getCellLocations(""));
        // An empty text and a text with only a plain "%" comment both yield an empty array, not
        // null.
        assertArrayEquals(new int[0], CellUtils.getCellLocations("x = 1;\n% no cell\n"));
    }

    @Test
    public void aDocumentsCellsFollowItsEdits() throws Exception {
        BaseDocument doc = new BaseDocument(BaseKit.class, false);
        doc.read(new StringReader("x = 1;\n%% A\ny = 2;\n"), 0);
        BaseDocumentCellInfo info = new BaseDocumentCellInfo(doc);
        // Zero-based document lines: the code above the title is a cell of its own.
        assertArrayEquals(new int[] {1}, Gui.onEdt(() -> info.getTitleLines()));
        assertArrayEquals(new int[] {0, 1}, Gui.onEdt(() -> info.getAllCellStarts()));

        doc.insertString(doc.getLength(), "%% B\nz = 3;\n", null);
        assertArrayEquals(new int[] {1, 3}, Gui.onEdt(() -> info.getTitleLines()));
        assertEquals(3, (int) Gui.onEdt(() -> info.getNextCellStartLine(doc.getText(0, doc.getLength()).indexOf("y ="))));
    }
}
