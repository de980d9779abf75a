package com.mathworks.widgets;

import org.junit.After;
import org.junit.Test;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JToolTip;

import static org.junit.Assert.assertEquals;

public class FilteredTextFieldTest {
    private JFrame fFrame;

    @After
    public void close() throws Exception {
        Gui.onEdt(() -> fFrame.dispose());
    }

    /** The tips of the hint popups now showing, in this frame or in windows of their own. */
    private List<String> shownHints() throws Exception {
        Gui.flush();
        return Gui.onEdt(() -> {
            List<String> hints = new ArrayList<>();
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    for (JToolTip tip : Gui.find(window, JToolTip.class)) {
                        if (tip.isShowing()) {
                            hints.add(tip.getTipText());
                        }
                    }
                }
            }
            return hints;
        });
    }

    @Test
    public void refusesInvalidCharactersAndShowsWhy() throws Exception {
        FilteredTextField field = Gui.onEdt(() -> FilteredTextField.create("<>|", "Names cannot hold {0}",
                FilteredTextField.HintPosition.SOUTHWEST));
        fFrame = Gui.show(field);
        Gui.onEdt(() -> field.setDefaultHintText("A file name"));
        assertEquals(List.of("A file name"), shownHints());

        Gui.focus(field);
        Gui.type(field, "a<b|");
        assertEquals("ab", field.getText());
        assertEquals(List.of("Names cannot hold < > |"), shownHints());

        // Deleting text drops the warning, and the default hint comes back.
        Gui.onEdt(() -> field.setText("a"));
        assertEquals(List.of("A file name"), shownHints());
    }
}
