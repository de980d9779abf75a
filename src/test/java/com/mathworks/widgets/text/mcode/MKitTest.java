/*
 * Checks that a pane built from DefaultMKit paints M keywords, comments, strings and system
 * commands in the editor preference colors. It also checks that typing the last letter of "end"
 * reindents that line and pairs it with its "if", and that bracket matching passes over a bracket
 * inside a comment. KitHost builds the pane on the given text, and PaintedRuns reads back how the
 * document is painted.
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.KitHost;
import com.mathworks.widgets.text.PaintedRuns;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JEditorPane;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.ext.ExtSyntaxSupport;

public class MKitTest {
    /**
     * The color of a run is the element right after its text in the list. If the text is absent,
     * indexOf gives -1 and the element at index 0 is read instead.
     */
    private static Color colorOf(List<Object> runs, String text) {
        return (Color) runs.get(runs.indexOf(text) + 1);
    }

    @Test
    public void anMPaneColorsTheCodeMatchesBlocksAndReindentsATypedEnd() throws Exception {
        JEditorPane pane = KitHost.pane(new DefaultMKit(), "if x % note\ns = 'str'; !ls\n    en");
        BaseDocument doc = (BaseDocument) pane.getDocument();

        List<Object> runs = PaintedRuns.of(doc);
        assertEquals(EditorPrefsAccessor.getKeywordsColor(false), colorOf(runs, "if"));
        assertEquals(EditorPrefsAccessor.getCommentColor(false), colorOf(runs, "% note"));
        assertEquals(EditorPrefsAccessor.getStringColor(false), colorOf(runs, "'str'"));
        assertEquals(EditorPrefsAccessor.getSystemColor(false), colorOf(runs, "!ls"));

        pane.setCaretPosition(doc.getLength());
        ((BaseKit) pane.getEditorKit()).getActionByName(BaseKit.defaultKeyTypedAction)
                .actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "d"));
        assertEquals("if x % note\ns = 'str'; !ls\nend", pane.getText());
        int end = pane.getText().indexOf("end");
        // A full search from the offset of "end" returns {0, 2}, the span of the "if" at the start
        // of the text.
        assertArrayEquals(new int[] {0, 2}, ((ExtSyntaxSupport) doc.getSyntaxSupport()).findMatchingBlock(end, false));
    }

    @Test
    public void aBracketMatchPassesOverACommentOnceASimpleMatchWasAskedFirst() throws Exception {
        JEditorPane pane = KitHost.pane(new DefaultMKit(), "x = [1 % [\n2];\n");
        ExtSyntaxSupport support = (ExtSyntaxSupport) ((BaseDocument) pane.getDocument()).getSyntaxSupport();
        int close = pane.getText().indexOf(']');
        // Offset 4 is the "[" after "x = ". The simple search, asked first, finds no match. The
        // full search then skips the "[" inside "% [" and pairs with the "]" on the next line,
        // giving {close, close + 1}.
        assertNull(support.findMatchingBlock(4, true));
        assertArrayEquals(new int[] {close, close + 1}, support.findMatchingBlock(4, false));
    }
}
