/*
 * Shows FilteredTextField in a frame, types into it with synthetic key events and reads back both
 * the text it kept and the hint tool tips now showing. shownTips checks every showing window,
 * because a hint may sit inside the frame or in a window of its own. Each test sets fFrame, and
 * the after-hook disposes it.
 */
package com.mathworks.widgets;

import org.junit.After;
import org.junit.Test;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JToolTip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FilteredTextFieldTest {
    private JFrame fFrame;

    @After
    public void close() throws Exception {
        // No null check: every test here sets fFrame.
        Gui.onEdt(() -> fFrame.dispose());
    }

    /** The hint popups now showing, in this frame or in windows of their own. */
    private List<JToolTip> shownTips() throws Exception {
        // Lets queued hint updates run before the windows are checked.
        Gui.flush();
        return Gui.onEdt(() -> {
            List<JToolTip> hints = new ArrayList<>();
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    for (JToolTip tip : Gui.find(window, JToolTip.class)) {
                        if (tip.isShowing()) {
                            hints.add(tip);
                        }
                    }
                }
            }
            return hints;
        });
    }

    private List<String> shownHints() throws Exception {
        List<String> hints = new ArrayList<>();
        for (JToolTip tip : shownTips()) {
            hints.add(tip.getTipText());
        }
        return hints;
    }

    @Test
    public void refusesInvalidCharactersAndShowsWhy() throws Exception {
        // The message's {0} receives the forbidden characters separated by spaces, as the later "<
        // > |" shows.
        FilteredTextField field = Gui.onEdt(() -> FilteredTextField.create("<>|", "Names cannot hold {0}",
                FilteredTextField.HintPosition.SOUTHWEST));
        fFrame = Gui.show(field);
        Gui.onEdt(() -> field.setDefaultHintText("A file name"));
        assertEquals(List.of("A file name"), shownHints());

        Gui.focus(field);
        // Typing "a<b|" drops < and |, leaving "ab".
        Gui.type(field, "a<b|");
        assertEquals("ab", field.getText());
        assertEquals(List.of("Names cannot hold < > |"), shownHints());
        // A south hint sits below the field, not over it.
        JToolTip tip = shownTips().get(0);
        // In screen coordinates, the tip's top is at or below the field's bottom edge.
        assertTrue(Gui.onEdt(() -> tip.getLocationOnScreen().y >= field.getLocationOnScreen().y + field.getHeight()));

        // Deleting text drops the warning, and the default hint comes back.
        Gui.onEdt(() -> field.setText("a"));
        assertEquals(List.of("A file name"), shownHints());
    }

    @Test
    public void fieldWithoutHintPositionShowsItsHint() throws Exception {
        // filter returns the text to keep; getHint gives the message shown when text was removed.
        FilteredTextField field = Gui.onEdt(() -> new FilteredTextField(new FilteredTextField.Filter() {
            public String filter(String original) {
                return original.replace("*", "");
            }

            public String getHint(String original) {
                return "No stars";
            }
        }));
        fFrame = Gui.show(field);
        Gui.focus(field);
        // The star is removed, and the hint shows even though no hint position was given.
        Gui.type(field, "a*");
        assertEquals("a", field.getText());
        assertEquals(List.of("No stars"), shownHints());
    }
}
