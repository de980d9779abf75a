/*
 * Drives the editor kit's incremental forward search with real key events on a shown
 * SyntaxTextPane. After each step it checks the selection and the status text that the pane
 * reports to its search observers. Keys are dispatched and the selection is read on the event
 * thread, and each selection is compared as one "start:text" string.
 */
package com.mathworks.widgets.incSearch;

import static org.junit.Assert.assertEquals;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.KitHost;
import com.mathworks.widgets.text.MWKit;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JScrollPane;

import org.junit.Test;
import org.netbeans.editor.BaseKit;

public class IncSearchTest {
    /**
     * Builds one KEY_PRESSED event with the given modifiers, key code and key char, and dispatches
     * it straight to the pane on the event thread. No typed or released event follows.
     */
    private static void key(SyntaxTextPane pane, int modifiers, int code, char c) throws Exception {
        Gui.onEdt(() -> pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
            modifiers, code, c)));
    }

    /**
     * Reads the start and the selected text in one event-thread task, so the two values cannot
     * come from different moments; "0:Al" means "Al" is selected at offset 0.
     */
    private static String selection(SyntaxTextPane pane) throws Exception {
        return Gui.onEdt(() -> pane.getSelectionStart() + ":" + pane.getSelectedText());
    }

    @Test
    public void theKitsSearchActionFindsAsYouTypeStepsToTheNextMatchAndEnds() throws Exception {
        KitHost.registerInitializers();
        SyntaxTextPane pane = Gui.onEdt(SyntaxTextPane::new);
        pane.setText("Alpha beta alpha gamma");
        pane.setCaretPosition(0);
        Gui.show(new JScrollPane(pane));
        Gui.focus(pane);
        List<String> status = new CopyOnWriteArrayList<>();
        // Records every status argument as a string, so the last entry is the newest status; a
        // null argument becomes "null", which is how the end of the search is seen below.
        pane.addIncSearchObserver((o, arg) -> status.add(String.valueOf(arg)));

        Gui.onEdt(() -> ((BaseKit) pane.getEditorKit()).getActionByName(MWKit.incSearchForwardAction)
            .actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "")));
        Gui.type(pane, "al");
        // The match ignores case: "al" selects "Al" at offset 0.
        assertEquals("0:Al", selection(pane));
        assertEquals("I-search: al", status.get(status.size() - 1));

        // Ctrl+S moves on to the next match, the "al" of "alpha" at offset 11.
        key(pane, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, (char) 19);
        assertEquals("11:al", selection(pane));
        Gui.type(pane, "x");
        // "alx" has no match, so the status turns failing and the selection stays at 11.
        assertEquals("Failing I-search: alx", status.get(status.size() - 1));
        assertEquals("11:al", selection(pane));
        key(pane, 0, KeyEvent.VK_BACK_SPACE, '\b');
        // Backspace goes back to the state before the failed character, which is the first match
        // at 0.
        assertEquals("0:Al", selection(pane));

        // Searching backwards from the match at offset 0 finds nothing, so the status fails; the
        // second Ctrl+R then wraps around to the match at 11.
        key(pane, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_R, (char) 18);
        assertEquals("Failing I-search: al", status.get(status.size() - 1));
        key(pane, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_R, (char) 18);
        assertEquals("11:al", selection(pane));
        // Enter ends the search at the match and leaves the text as it was.
        Gui.press(pane, KeyEvent.VK_ENTER);
        assertEquals("null", status.get(status.size() - 1));
        assertEquals("Alpha beta alpha gamma", pane.getText());
        assertEquals("11:al", selection(pane));
        // The text typed after the search replaces the selected "al", so "alpha" becomes "Zpha".
        Gui.type(pane, "Z");
        assertEquals("Alpha beta Zpha gamma", pane.getText());
    }
}
