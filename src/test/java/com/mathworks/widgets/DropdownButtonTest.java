/*
 * Shows a DropdownButton whose popup holds two items, each of which sets the button's value. A
 * click opens the popup, names it after the button plus "Menu", and hands it to the customizer.
 * Choosing an item fires a deselected event and then a selected one, and does not reopen the menu.
 * A down-arrow key on the focused button opens the menu as well.
 */
package com.mathworks.widgets;

import org.junit.After;
import org.junit.Test;

import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DropdownButtonTest {
    /**
     * The frame is disposed on the event thread after each test.
     */
    private JFrame fFrame;

    @After
    public void close() throws Exception {
        Gui.onEdt(() -> fFrame.dispose());
    }

    @Test
    public void opensItsMenuAndReportsTheChosenValue() throws Exception {
        DropdownButton button = Gui.onEdt(() -> new DropdownButton("Zoom"));
        List<String> events = new ArrayList<>();
        List<JPopupMenu> customized = new ArrayList<>();
        Gui.onEdt(() -> {
            button.setName("zoom");
            for (String zoom : new String[]{"50%", "100%"}) {
                JMenuItem item = new JMenuItem(zoom);
                // Each item sets the button's value to its own label.
                item.addActionListener(e -> button.setValue(zoom));
                button.getPopupMenu().add(item);
            }
            // Swing's buttons name themselves as the event's item; the value is the selected object.
            button.addItemListener(e -> events.add((e.getStateChange() == ItemEvent.SELECTED ? "selected " : "deselected ")
                    + button.getSelectedObjects()[0]));
            // The customizer records each popup it is handed, so one click must yield exactly one
            // entry.
            button.setPopupMenuCustomizer(customized::add);
        });
        fFrame = Gui.show(button);
        JPopupMenu menu = button.getPopupMenu();

        Gui.onEdt(() -> button.doClick());
        assertTrue(menu.isVisible());
        // The popup's name is the button's name "zoom" plus "Menu".
        assertEquals("zoomMenu", menu.getName());
        assertEquals(List.of(menu), customized);

        Gui.onEdt(() -> {
            // The menu is hidden first, then the item at index 1, "100%", is clicked.
            menu.setVisible(false);
            ((JMenuItem) menu.getComponent(1)).doClick();
        });
        assertEquals("100%", button.getValue());
        // No value was set before, so the deselected event reports null.
        assertEquals(Arrays.asList("deselected null", "selected 100%"), events);
        // The action event that setValue fires does not open the menu again.
        assertFalse(menu.isVisible());

        Gui.focus(button);
        // A down-arrow key on the focused button opens the menu without a click.
        Gui.press(button, KeyEvent.VK_DOWN);
        assertTrue(menu.isVisible());
    }
}
