package com.mathworks.widgets.text.mcode;

import static com.mathworks.widgets.text.mcode.NativeLint.message;
import static com.mathworks.widgets.text.mcode.NativeLint.withFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.messagepanel.AbstractMessageModel;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFrame;

import org.junit.Test;
import org.netbeans.editor.BaseTextUI;

/** J24, the analyzer's keyboard actions: open the tip of the message at the caret, then apply its fix. */
public class MLintActionsTest {
    @Test
    public void theOpenActionShowsTheTipAtTheCaretAndTheFixActionAppliesItsFix() throws Exception {
        LintPane pane = Gui.onEdt(() -> new LintPane("x = 1\n"));
        JFrame frame = Gui.show(pane);
        MLint.Message missing = withFix(message("Terminate statement with semicolon.", "NOPTS", 1, 5, 5, 1),
            "Add a semicolon", 5, 4, ";");
        // The host's native analyzer would have installed the decorator with its messages.
        MLintDecorator decorator = Gui.onEdt(() -> new MLintDecorator(pane, 1));
        Gui.onEdt(() -> {
            try {
                decorator.enable();
                Field installed = MEditorUI.class.getDeclaredField("fDecorator");
                installed.setAccessible(true);
                installed.set(((BaseTextUI) pane.getUI()).getEditorUI(), decorator);
                Field model = MLintDecorator.class.getDeclaredField("fModel");
                model.setAccessible(true);
                ((AbstractMessageModel) model.get(decorator)).update(new ArrayList<>(Collections.singletonList(missing)), 1);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            pane.setCaretPosition(5);
        });
        Gui.flush();
        ActionEvent evt = new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "");
        Gui.onEdt(() -> MLintActions.createOpenMLintBindingAction().actionPerformed(evt));
        assertTrue(Gui.onEdt(() -> MKit.getToolTipSupport(pane).isTipVisible()));

        Gui.onEdt(() -> MLintActions.createAutoFixBindingAction().actionPerformed(evt));
        assertEquals("x = 1;\n", pane.getText());
        assertFalse(Gui.onEdt(() -> MKit.getToolTipSupport(pane).isTipVisible()));
        Gui.onEdt(() -> {
            decorator.disable();
            frame.dispose();
        });
    }
}
