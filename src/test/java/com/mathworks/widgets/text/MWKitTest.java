/*
 * Runs MWKit's editing actions on panes made through KitHost, mostly with a small kit that adds
 * the "//" comment actions to MWKit's own. Actions are looked up by name in the kit and run with
 * an ActionEvent whose source is the pane. The tests cover comment and uncomment, line shifts, tab
 * keys, how typed edits group into undo steps, and the Java kit's format action.
 */
package com.mathworks.widgets.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.TextAction;
import javax.swing.undo.UndoManager;

import org.junit.Test;
import org.netbeans.editor.BaseKit;

public class MWKitTest {
    /** A language kit as the program's kits make them: MWKit with the "//" comment actions. */
    public static class SlashKit extends MWKit {
        @Override
        public String getContentType() {
            return "text/x-slash";
        }

        @Override
        protected Action[] createActions() {
            // augmentList joins MWKit's actions with the comment actions. Where names clash, the
            // comment actions replace MWKit's.
            return TextAction.augmentList(super.createActions(), MWKit.createSlashSlashCommentActions());
        }
    }

    /**
     * The action is looked up by name. A name the kit lacks gives null, and calling it throws a
     * NullPointerException.
     */
    private static void run(JEditorPane pane, String action) {
        BaseKit kit = (BaseKit) pane.getEditorKit();
        kit.getActionByName(action).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, ""));
    }

    @Test
    public void commentUncommentAndShiftWorkOnAPaneOfTheKit() throws Exception {
        JEditorPane pane = KitHost.pane(new SlashKit(), "a = 1;\nb = 2;\nc = 3;");
        assertTrue(pane.getDocument() instanceof PrintableDocument);

        // The selection 0..9 covers the first row and part of the second, so both rows get "// ".
        // The selection then spans the whole two rows, ending at 20, just after the second row's
        // line break.
        pane.select(0, 9);
        run(pane, "comment");
        assertEquals("// a = 1;\n// b = 2;\nc = 3;", pane.getText());
        assertEquals(0, pane.getSelectionStart());
        assertEquals(20, pane.getSelectionEnd());

        run(pane, "uncomment");
        assertEquals("a = 1;\nb = 2;\nc = 3;", pane.getText());

        // Offset 15 lies in the third row, which has no comment, so uncomment leaves the text as
        // it was.
        pane.setCaretPosition(15);
        run(pane, "uncomment");
        assertEquals("a = 1;\nb = 2;\nc = 3;", pane.getText());
        // "//" with no space goes at 14, the start of the third row, and uncomment with the caret
        // there removes it.
        pane.getDocument().insertString(14, "//", null);
        pane.setCaretPosition(14);
        run(pane, "uncomment");
        assertEquals("a = 1;\nb = 2;\nc = 3;", pane.getText());

        // The selection lies within the second row, so only that row moves right by one indent,
        // and shift-line-left takes the indent away again.
        pane.select(7, 9);
        run(pane, "shift-line-right");
        assertEquals("a = 1;\n" + indent() + "b = 2;\nc = 3;", pane.getText());
        run(pane, "shift-line-left");
        assertEquals("a = 1;\nb = 2;\nc = 3;", pane.getText());
    }

    /**
     * Built from the spaces-per-indent preference, so the expected text follows whatever indent
     * size is in effect.
     */
    private static String indent() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < EditorPrefsAccessor.getSpacesPerIndent(); i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    @Test
    public void tabReplacesAOneLineSelectionAndOtherwiseIndents() throws Exception {
        JEditorPane pane = KitHost.pane(new SlashKit(), "abc\ndef");
        // A one-character selection on one row: insert-tab replaces the "b" with a tab character.
        pane.select(1, 2);
        run(pane, "insert-tab");
        assertEquals("a\tc\ndef", pane.getText());

        // The selection 0..6 reaches into the second row ("a\tc\n" is 4 characters), so both rows
        // are indented and the text is kept.
        pane.select(0, 6);
        run(pane, "insert-tab");
        assertEquals(indent() + "a\tc\n" + indent() + "def", pane.getText());

        // With only a caret at 0, shift-tab outdents just the first row.
        pane.setCaretPosition(0);
        run(pane, "shift-tab-pressed");
        assertEquals("a\tc\n" + indent() + "def", pane.getText());
    }

    @Test
    public void typedCharactersUndoAsOneStepUntilALineBreak() throws Exception {
        JEditorPane pane = KitHost.pane(new SlashKit(), "");
        UndoManager undo = new UndoManager();
        pane.getDocument().addUndoableEditListener(undo);
        // Each insert is a separate edit. The kit's document merges consecutive ones into one undo
        // step until a line break.
        for (String s : new String[] {"a", "b", "c", "\n", "d"}) {
            pane.getDocument().insertString(pane.getDocument().getLength(), s, null);
        }
        // The undo steps come off as "d", then the line break, then "abc" as one merged step.
        undo.undo();
        assertEquals("abc\n", pane.getText());
        undo.undo();
        assertEquals("abc", pane.getText());
        undo.undo();
        assertEquals("", pane.getText());
        assertFalse(undo.canUndo());

        pane.getDocument().insertString(0, "x", null);
        // Inserted with a MergeAttributeSet, the line break joins the "x" edit, so one undo
        // removes both.
        pane.getDocument().insertString(1, "\n", new MergeAttributeSet());
        undo.undo();
        assertEquals("", pane.getText());
    }

    @Test
    public void formatReindentsTheSelectedRowsOnlyAndKeepsTheSelectionsEnd() throws Exception {
        JEditorPane pane = KitHost.pane(new com.mathworks.widgets.text.java.DefaultJavaKit(), "class A {\nint a;\nint b;\n}");
        // a selection that ends at the start of a row leaves that row out
        pane.select(10, 17);
        run(pane, "format");
        assertEquals("class A {\n" + indent() + "int a;\nint b;\n}", pane.getText());
        // The selection's end at 17 moves right by exactly the indent added to the row before it.
        assertEquals(17 + indent().length(), pane.getSelectionEnd());
    }
}
