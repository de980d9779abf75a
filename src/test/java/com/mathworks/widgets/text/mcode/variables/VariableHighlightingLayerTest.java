/*
 * Drives VariableHighlightingLayer on a SyntaxTextPane shown in a frame, running each Swing call
 * on the event thread through Gui.onEdt. Each test opens a snippet, puts the caret at an offset
 * and asks the layer to highlight, then reads the marked instances back from the message bar model
 * and the status text. Renames are driven by selecting an instance, calling renameNow and typing
 * real keys one at a time. Preferences are set before open, since the layer is created and enabled
 * there.
 */
package com.mathworks.widgets.text.mcode.variables;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.Gui;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.text.KitHost;
import com.mathworks.widgets.text.PrefsFolder;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.netbeans.editor.Utilities;

/** The variable highlighting layer, enabled on an M pane as a host's editor does. */
public class VariableHighlightingLayerTest {
    /**
     * Two functions each have their own n. In f, n is assigned once and read twice in "n * n", and
     * it also appears once in a comment; in g, n is assigned and then passed to disp.
     */
    private static final String CODE =
            "function y = f(x)\n  n = x + 1;\n  % n in a comment\n  y = n * n;\nend\n\nfunction g\n  n = 2;\n  disp(n)\nend\n";

    @Rule
    public PrefsFolder fPrefs = new PrefsFolder();

    private JFrame fFrame;
    private SyntaxTextPane fPane;
    private VariableHighlightingLayer fLayer;

    /**
     * The pane gets its text before it is shown, and the layer is created and enabled only after
     * the pane is on screen.
     */
    private void open(String code) throws Exception {
        KitHost.registerInitializers();
        fPane = Gui.onEdt(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            pane.setContentType(SyntaxTextPane.M_MIME_TYPE);
            pane.setText(code);
            return pane;
        });
        fFrame = Gui.show(fPane);
        fLayer = new VariableHighlightingLayer();
        Gui.onEdt(() -> fLayer.enable(fPane));
    }

    /**
     * The layer is cleaned up before its frame is disposed. Only the layer and frame from the
     * latest open are handled here.
     */
    @After
    public void close() throws Exception {
        Gui.onEdt(() -> {
            fLayer.cleanup();
            fFrame.dispose();
        });
    }

    /** The starts of the instances the layer marks once the caret is put at the offset. */
    private List<Integer> marksAt(int offset) throws Exception {
        Gui.onEdt(() -> {
            fPane.setCaretPosition(offset);
            fLayer.highlightIfAppropriate();
        });
        return marks();
    }

    /** The starts of the marked instances, as the layer lists them in the message bar. */
    private List<Integer> marks() throws Exception {
        return Gui.onEdt(() -> {
            MessageModel model = (MessageModel) fLayer.getMessageBarContributor().getModel();
            List<Integer> starts = new ArrayList<Integer>();
            for (int i = 0; i < model.getMessageCount(); i++) {
                starts.add(((EditorMessage) model.getMessageAt(i)).getStartPosition());
            }
            // Each read also checks that the layer reports highlighting exactly when the message
            // bar lists at least one instance.
            assertEquals(!starts.isEmpty(), fLayer.isCurrentlyHighlighting());
            return starts;
        });
    }

    private String status() throws Exception {
        return Gui.onEdt(() -> Utilities.getStatusText(fPane));
    }

    /** Selects the instance at the offset, starts the rename, and types the text there, a key at a time. */
    private void renameAt(int offset, int length, String typed) throws Exception {
        // The pane takes focus first so that the typed keys reach it. Each key is flushed before
        // the next is typed.
        Gui.focus(fPane);
        Gui.onEdt(() -> {
            fPane.select(offset, offset + length);
            fLayer.renameNow();
        });
        for (char key : typed.toCharArray()) {
            Gui.type(fPane, String.valueOf(key));
            Gui.flush();
        }
    }

    @Test
    public void theVariableAtTheCaretIsMarkedInItsFunctionAndRenamedAsANewNameIsTyped() throws Exception {
        open(CODE);
        int n = CODE.indexOf("n = x");
        // The offset n+1 lies just after the n of "n = x". The marks are f's three instances, the
        // assignment and both operands of "n * n"; the commented n and g's n are not marked.
        assertEquals(asList(n, CODE.indexOf("n * n"), CODE.indexOf("n;\nend")), marksAt(n + 1));
        assertEquals("3 instances of \"n\"", status());

        // A caret inside the keyword "end" marks nothing and empties the status. A caret on the n
        // inside a comment also marks nothing.
        assertEquals(emptyList(), marksAt(CODE.indexOf("end") + 1));
        assertEquals("", status());
        assertEquals(emptyList(), marksAt(CODE.indexOf("% n") + 2));

        // Typing over the selected n renames all three of f's instances. g's n and the comment are
        // left as they were, and the layer stays in RENAMING with three marks.
        renameAt(n, 1, "count");
        assertEquals(CODE.replace("n = x", "count = x").replace("n * n", "count * count"), fPane.getText());
        assertEquals(VariableHighlightData.VHDataCurrentState.RENAMING, fLayer.getCurrentState());
        assertEquals(3, marks().size());

        // Escape ends the rename and clears every mark.
        Gui.press(fPane, KeyEvent.VK_ESCAPE);
        assertEquals(emptyList(), marks());
        assertNotEquals(VariableHighlightData.VHDataCurrentState.RENAMING, fLayer.getCurrentState());
    }

    @Test
    public void variablesAreNamesGivenValuesAndOnlyNestedFunctionsShareThem() throws Exception {
        // outer's total is shared with its nested function add. other has its own total, given a
        // value by an indexed assignment, and it also declares a global G.
        String code = "function outer(a)\n  total = 0;\n  for k = 1:a\n    add(k)\n  end\n"
                + "  function add(v)\n    total = total + v;\n  end\nend\n"
                + "function other\n  total(2) = 1;\n  global G\n  disp(total, G)\nend\n";
        open(code);
        int nested = code.indexOf("total = total");
        // nested+8 is the second "total" in "total = total", since "total = " is 8 characters
        // long. outer's assignment and both of the nested function's uses are marked.
        assertEquals(asList(code.indexOf("total = 0"), nested, nested + 8), marksAt(nested + 8));
        // other's total is kept apart from outer's, and its indexed assignment counts as giving
        // the name a value.
        assertEquals(asList(code.indexOf("total(2)"), code.indexOf("total, G")), marksAt(code.indexOf("total, G")));
        // The loop variable, the input argument and the global each form their own group of two
        // instances.
        assertEquals(asList(code.indexOf("k = 1"), code.indexOf("k)")), marksAt(code.indexOf("k)")));
        assertEquals(asList(code.indexOf("a)"), code.indexOf("a\n")), marksAt(code.indexOf("a\n")));
        assertEquals(asList(code.indexOf("G\n"), code.indexOf("G)")), marksAt(code.indexOf("G)")));
        // A caret on a function call, here add or disp, marks nothing.
        assertEquals(emptyList(), marksAt(code.indexOf("add(k)")));
        assertEquals(emptyList(), marksAt(code.indexOf("disp")));
    }

    @Test
    public void aRenameFollowsTheNameTypedUntilTheCaretLeavesIt() throws Exception {
        String code = "function f\n  abc = 1;\n  disp(abc)\nend\n";
        open(code);
        int abc = code.indexOf("abc");
        // A zero-length selection at the name puts the typed x before it, and every instance
        // becomes xabc.
        renameAt(abc, 0, "x");
        assertEquals(code.replace("abc", "xabc"), fPane.getText());

        // The four characters selected at that offset are now "xabc", and typing q replaces every
        // instance with q.
        renameAt(abc, 4, "q");
        assertEquals(code.replace("abc", "q"), fPane.getText());

        // The space takes the caret off the name, which ends the rename, so the z is typed only at
        // that spot and disp(q) stays as it is.
        Gui.type(fPane, " z");
        Gui.flush();
        assertEquals("function f\n  q z = 1;\n  disp(q)\nend\n", fPane.getText());
        assertNotEquals(VariableHighlightData.VHDataCurrentState.RENAMING, fLayer.getCurrentState());
    }

    @Test
    public void anEditRecountsTheInstancesInTheStatusWhileNothingIsMarked() throws Exception {
        Prefs.setBooleanPref(VariableHighlightPrefs.AUTOMATIC_KEY, false);
        open(CODE);
        // With automatic highlighting off, putting the caret on a name marks nothing.
        assertEquals(emptyList(), marksAt(CODE.indexOf("y = n")));
        Gui.onEdt(() -> {
            // This inserts "  disp(y)\n" before f's "end", which gives y a third instance. The
            // status is recounted even though nothing is marked.
            fPane.getDocument().insertString(CODE.indexOf("end"), "  disp(y)\n", null);
            return null;
        });
        Gui.flush();
        assertEquals("3 instances of \"y\" (automatic highlighting is off)", status());
    }

    @Test
    public void aSettingChangedAfterTheLayerIsDisabledIsIgnored() throws Exception {
        open(CODE);
        Gui.onEdt(() -> {
            // A setting change that arrives after disable is expected to leave the layer disabled.
            fLayer.setAlwaysHighlight(true);
            fLayer.disable();
            fLayer.settingsChanged("Editor.VariableHighlighting.Color", null);
        });
        assertFalse(fLayer.isEnabled());
    }

    @Test
    public void preferencesTurnTheLayerOffOrLeaveMarkingToTheUser() throws Exception {
        // With ENABLED_KEY off, the layer does not enable itself when the pane opens.
        Prefs.setBooleanPref(VariableHighlightPrefs.ENABLED_KEY, false);
        open(CODE);
        assertFalse(fLayer.isEnabled());
        Gui.onEdt(() -> fLayer.cleanup());

        Prefs.setBooleanPref(VariableHighlightPrefs.ENABLED_KEY, true);
        Prefs.setBooleanPref(VariableHighlightPrefs.AUTOMATIC_KEY, false);
        // open replaces fFrame, so the first frame is disposed here; close only handles the
        // second.
        Gui.onEdt(() -> fFrame.dispose());
        open(CODE);
        int y = CODE.indexOf("y = n");
        assertEquals(emptyList(), marksAt(y));
        // y appears twice in f, in "function y" and in "y = n".
        assertEquals("2 instances of \"y\" (automatic highlighting is off)", status());
        // highlightNow marks the instances even while automatic highlighting is off, and the
        // status then drops its note.
        Gui.onEdt(() -> fLayer.highlightNow());
        assertEquals(2, marks().size());
        assertEquals("2 instances of \"y\"", status());

        // A message of another kind in the status bar is not overwritten.
        Gui.onEdt(() -> Utilities.getEditorUI(fPane).getStatusBar().setText("Saved"));
        // The layer leaves status text of another kind in place.
        marksAt(CODE.indexOf("n = 2"));
        assertEquals("Saved", status());
    }
}
