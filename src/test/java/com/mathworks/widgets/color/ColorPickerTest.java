/*
 * Drives the color picker button and the color dialog through Gui helpers on the Swing event
 * thread, clicking swatches by component name as a user would. The first test opens the picker,
 * clicks the blue swatch and checks the value, the item event and the icon height. In the dialog
 * test the test thread waits inside the modal showDialog call, so a helper thread started by
 * answer finds the shown dialog and clicks a swatch and then OK or Cancel. Each round joins its
 * helper before the next one starts.
 */
package com.mathworks.widgets.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mathworks.widgets.Gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ColorPickerTest {
    private static final Color BLUE = new Color(0, 0, 255);

    @Test
    public void aSwatchChosenFromThePickersMenuBecomesItsValue() throws Exception {
        List<Object> selected = new ArrayList<>();
        ColorPicker picker = Gui.onEdt(() -> new ColorPicker(ColorPicker.PickerIcon.FILL));
        // Records the value at each SELECTED event, so the list proves that exactly one selection
        // fired and that the value was already set when it did.
        picker.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                selected.add(picker.getValue());
            }
        });
        Gui.show(picker);
        Gui.onEdt(() -> picker.doClick());
        // Swatches are named by their RGB components; the lookup reads the popup's direct
        // children.
        AbstractButton blue = Gui.onEdt(() -> button(picker.getPopupMenu().getComponents(), "RGB 0, 0, 255"));
        assertEquals(72 + 1, Gui.find(picker.getPopupMenu(), AbstractButton.class).size());
        Gui.onEdt(() -> blue.doClick());
        assertEquals(BLUE, picker.getValue());
        assertEquals(List.of(BLUE), selected);
        // The fill icon (16 x 16) gets a 5 pixel high swatch of the color under it.
        assertEquals(21, Gui.onEdt(() -> (Icon) picker.getIcon()).getIconHeight());
        // Disposing the picker's window on the event thread keeps the test from leaving a frame
        // open.
        Gui.onEdt(() -> SwingUtilities.getWindowAncestor(picker).dispose());
    }

    /**
     * Returns the first direct child whose name matches, or null; nested containers are not
     * searched.
     */
    private static AbstractButton button(Component[] components, String name) {
        for (Component c : components) {
            if (name.equals(c.getName())) {
                return (AbstractButton) c;
            }
        }
        return null;
    }

    /** Waits for the color dialog, then clicks the swatch of the given name (if any) and the button. */
    private static Thread answer(String swatch, String button) {
        Thread thread = new Thread(() -> {
            try {
                JDialog dialog = null;
                // Polls every 50 ms for a showing window named "BasicColorDialog"; if it never
                // appears, the test's 20 second timeout ends the run.
                while (dialog == null) {
                    Thread.sleep(50);
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && "BasicColorDialog".equals(w.getName())) {
                            dialog = (JDialog) w;
                        }
                    }
                }
                // A final copy of dialog, so the event-thread lambda can capture it.
                JDialog shown = dialog;
                Gui.onEdt(() -> {
                    // The swatch is clicked before the button, so the button sees it as the
                    // current choice. A null swatch matches nothing because equals is called on
                    // the button's name.
                    for (AbstractButton b : Gui.find(shown.getContentPane(), AbstractButton.class)) {
                        if (b.getName() != null && b.getName().equals(swatch)) {
                            b.doClick();
                        }
                    }
                    for (AbstractButton b : Gui.find(shown.getContentPane(), AbstractButton.class)) {
                        if (button.equals(b.getName())) {
                            b.doClick();
                        }
                    }
                });
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so failures are rethrown unchecked;
                // they end only this thread, and the test then fails on its own assertion or
                // timeout.
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        return thread;
    }

    @Test(timeout = 20000)
    public void theDialogReturnsTheSwatchClickedBeforeOKAndNothingOnCancel() throws Exception {
        ColorDialog dialog = Gui.onEdt(() -> new ColorDialog());
        assertEquals("Colors", dialog.getTitle());
        Thread user = answer("RGB 0, 0, 255", "OKButton");
        assertEquals(BLUE, Gui.onEdt(() -> dialog.showDialog(null)));
        // Joining before the next round ensures two helpers never search for the dialog at the
        // same time.
        user.join();

        user = answer("RGB 255, 0, 0", "CancelButton");
        assertNull(Gui.onEdt(() -> dialog.showDialog(null)));
        user.join();
        // The panel keeps the swatch last clicked, whatever the dialog returned.
        assertEquals(Color.RED, dialog.getCurrentColor());
    }
}
