/*
 * Drives the analyzer's two keyboard actions on a shown LintPane. After a synchronous lint pass,
 * the open action shows the tip for the message at the caret. The auto-fix action then applies
 * that message's fix, adding the semicolon to "x = 1", and hides the tip. Each Swing step runs on
 * the event thread through Gui.onEdt, and the UI is cleaned up and the frame disposed at the end.
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.widgets.Gui;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.junit.Test;

/** The analyzer's keyboard actions: open the tip of the message at the caret, then apply its fix. */
public class MLintActionsTest {
    @Test
    public void theOpenActionShowsTheTipAtTheCaretAndTheFixActionAppliesItsFix() throws Exception {
        String text = "function x = f\n  x = 1\nend\n";
        // The host's M kit follows the analyzer preference, so its editor installs the analyzer.
        LintPane pane = Gui.onEdt(() -> new LintPane(text, new DefaultMKit() {
            @Override
            protected boolean isFollowingMLintPreference() {
                return true;
            }
        }));
        JFrame frame = Gui.show(pane);
        MEditorUI ui = (MEditorUI) pane.getEditorUI();
        assertTrue(ui.isMLintInstalled());
        // The pass runs synchronously, and Gui.flush drains pending events, so the messages exist
        // before the caret moves onto one.
        ui.refreshMLintSynchronously();
        Gui.flush();
        // The caret lands on the "1" of "x = 1", inside the range of the message about the
        // displayed value.
        Gui.onEdt(() -> pane.setCaretPosition(text.indexOf("1")));
        ActionEvent evt = new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "");
        Gui.onEdt(() -> MLintActions.createOpenMLintBindingAction().actionPerformed(evt));
        assertTrue(Gui.onEdt(() -> MKit.getToolTipSupport(pane).isTipVisible()));

        Gui.onEdt(() -> MLintActions.createAutoFixBindingAction().actionPerformed(evt));
        assertEquals("function x = f\n  x = 1;\nend\n", pane.getText());
        assertFalse(Gui.onEdt(() -> MKit.getToolTipSupport(pane).isTipVisible()));
        Gui.onEdt(() -> {
            ui.cleanup();
            frame.dispose();
        });
    }
}
