/*
 * Checks PickerButton, a button whose big part runs a default action until an item is chosen from
 * its popup menu, and after that repeats the chosen action. Each test builds the picker on the
 * event thread and shows it in a frame that the After method disposes. fRan collects the names of
 * the actions that ran, in order.
 */
package com.mathworks.widgets;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PickerButtonTest {
    private JFrame fFrame;
    private final List<String> fRan = new ArrayList<>();

    @After
    public void close() throws Exception {
        Gui.onEdt(() -> fFrame.dispose());
    }

    /**
     * The big button is the picker's first child component.
     */
    private static AbstractButton big(PickerButton picker) {
        return (AbstractButton) picker.getComponent(0);
    }

    @Test
    public void theBigButtonRepeatsTheLastChoice() throws Exception {
        AbstractAction circle = Gui.action("circle", fRan);
        AbstractAction square = Gui.action("square", fRan);
        PickerButton picker = Gui.onEdt(() -> new PickerButton(new String[]{"&Circle", "&Square"},
                new AbstractAction[]{circle, square}, null, Gui.action("shape", fRan), "Draw a shape"));
        fFrame = Gui.show(picker);
        assertEquals("Draw a shape", big(picker).getToolTipText());

        // The first click runs the default "shape" action. Clicking menu item 1 runs "square" and
        // makes it the big button's action, so the next click runs "square" again and the tooltip
        // becomes the item's label without its '&'.
        Gui.onEdt(() -> big(picker).doClick());
        Gui.onEdt(() -> ((JMenuItem) picker.getPopupMenu().getComponent(1)).doClick());
        Gui.onEdt(() -> big(picker).doClick());
        assertEquals(List.of("shape", "square", "square"), fRan);
        assertEquals("Square", big(picker).getToolTipText());

        // A menu item follows the enabled state of its action.
        Gui.onEdt(() -> circle.setEnabled(false));
        assertFalse(picker.getPopupMenu().getComponent(0).isEnabled());
    }

    @Test
    public void withoutTrackingTheBigButtonKeepsItsAction() throws Exception {
        PickerButton picker = Gui.onEdt(() -> new PickerButton(new String[]{"Circle"},
                new AbstractAction[]{Gui.action("circle", fRan)}, null, Gui.action("shape", fRan), "Draw"));
        fFrame = Gui.show(picker);
        // With tracking off, choosing "circle" from the menu runs it but leaves "shape" on the big
        // button.
        picker.setActionTracking(false);
        Gui.onEdt(() -> ((JMenuItem) picker.getPopupMenu().getComponent(0)).doClick());
        Gui.onEdt(() -> big(picker).doClick());
        assertEquals(List.of("circle", "shape"), fRan);
    }
}
