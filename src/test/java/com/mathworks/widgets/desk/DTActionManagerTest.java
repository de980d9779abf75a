/*
 * Tests how a Desktop's action manager binds the accelerators of added actions into the
 * window-wide input map of every frame. It also tests how DTContextActionManager lends tagged
 * context actions to registered buttons and menu items and later gives them back. Tests that build
 * desktops and frames run entirely inside Gui.onEdt, while the tests that use only the manager
 * call it directly. The assertions show that Gui.action adds its name to the ran list whenever it
 * is performed, so each test checks which actions ran and in what order.
 */
package com.mathworks.widgets.desk;

import com.mathworks.widgets.Gui;
import org.junit.Test;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class DTActionManagerTest {
    /**
     * Accelerators are expected in the root pane's WHEN_IN_FOCUSED_WINDOW map, which is consulted
     * whenever the frame has focus.
     */
    private static InputMap keys(DTFrame frame) {
        return frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Test
    public void bindsDocumentActionsToTheirKeysInEveryFrameOfTheDesktop() throws Exception {
        Gui.onEdt(() -> {
            Desktop desktop = new Desktop("DTActionManagerTest");
            DTFrame first = new DTSingleClientFrame(desktop, "first");
            List<String> ran = new ArrayList<>();
            Action save = Gui.action("Save", ran);
            KeyStroke ctrlS = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
            save.putValue(Action.ACCELERATOR_KEY, ctrlS);
            // Only first exists when the action is added, so the binding in second shows that
            // later frames are covered as well.
            desktop.fActionManager.addAction(save);
            DTFrame second = new DTSingleClientFrame(desktop, "second");      // made later: gets the binding too
            Object key = keys(second).get(ctrlS);
            // The input map gives an action-map key, and the action is run through it directly
            // instead of through a key event.
            second.getRootPane().getActionMap().get(key).actionPerformed(null);
            assertEquals(List.of("Save"), ran);
            // Both frames bind the keystroke to the same action-map key.
            assertSame(key, keys(first).get(ctrlS));

            // A new accelerator moves the binding; removing the action drops it.
            KeyStroke f2 = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
            // Changing the accelerator on the action itself is enough; the bindings follow without
            // any call to the manager.
            save.putValue(Action.ACCELERATOR_KEY, f2);
            assertNull(keys(first).get(ctrlS));
            assertSame(key, keys(first).get(f2));
            desktop.fActionManager.removeAction(save);
            assertNull(keys(second).get(f2));
            first.dispose();
            second.dispose();
            // Disposing both frames leaves the desktop with no frames.
            assertEquals(0, desktop.getFrames().size());
        });
    }

    /** A tool with a context action for the find buttons. */
    static class Finder extends DesktopTest.Tool {
        Finder(Action find) {
            super("Finder", "Finder");
            // Makes find this tool's context action, which the button runs only while the Finder
            // is selected.
            setContextActions(find);
        }
    }

    @Test
    public void runsTheDesktopsActionsInEveryFrameAndTheSelectedToolsContextActions() throws Exception {
        Gui.onEdt(() -> {
            // The nanoTime suffix gives this desktop a name that no other test uses.
            Desktop desktop = new Desktop("DTActionManagerTest" + System.nanoTime());
            List<String> ran = new ArrayList<>();
            Action save = Gui.action("Save", ran);
            save.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
            desktop.addAction(save);
            Action find = Gui.action("Find Files", ran);
            // The tag is stored under the class name, and DTMenuMergeTag.getTag reads it back, so
            // find and the button share the "Find" tag.
            find.putValue(DTMenuMergeTag.class.getName(), new DTMenuMergeTag("Find"));
            JButton button = new JButton(Gui.action("Find...", ran));
            desktop.getContextActionManager().register(DTMenuMergeTag.getTag(find), button);
            Finder finder = new Finder(find);
            DesktopTest.Tool other = new DesktopTest.Tool("Other", "Other");
            desktop.addClient(finder);
            desktop.addClient(other);
            // Undocking other moves it into its own frame, so Ctrl+S is pressed in two different
            // frames below.
            desktop.getDTClient(other).getUndockAction().actionPerformed(null);
            for (java.awt.Component in : new java.awt.Component[]{finder, other}) {
                // Each press runs save once, which gives the two "Save" entries.
                in.dispatchEvent(new KeyEvent(in, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                              KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, 's'));
            }
            // Before any tool is selected and again after other is selected, the button runs its
            // own "Find..."; with finder selected it runs "Find Files", which explains the order
            // expected at the end.
            button.doClick();
            desktop.setClientSelected(desktop.getDTClient(finder), true);
            button.doClick();
            desktop.setClientSelected(desktop.getDTClient(other), true);
            button.doClick();
            desktop.close();
            assertEquals(List.of("Save", "Save", "Find...", "Find Files", "Find..."), ran);
        });
    }

    @Test
    public void mapsContextActionsOntoTheControlsOfTheirTagAndRestoresThem() throws Exception {
        DTMenuMergeTag tag = new DTMenuMergeTag("Find");
        List<String> ran = new ArrayList<>();
        Action own = Gui.action("Find...", ran);
        Action context = Gui.action("Find Files", ran);
        context.putValue(Action.SHORT_DESCRIPTION, "Find in files");
        context.putValue(DTMenuMergeTag.class.getName(), tag);
        JButton button = new JButton(own);
        JMenuItem item = new JMenuItem("Find");
        DTContextActionManager manager = new DTContextActionManager();
        manager.register(tag, button);
        manager.register(tag, item);

        // The untagged action has no registered control, so it changes nothing.
        manager.inject(new Action[]{context, Gui.action("Untagged", ran)});
        // The button keeps its own text and shows the context action's tip; the menu item takes it whole.
        assertEquals("Find...", button.getText());
        assertEquals("Find in files", button.getToolTipText());
        assertSame(context, item.getAction());
        // The click runs the context action even though the button still shows its own text.
        button.doClick();
        assertEquals(List.of("Find Files"), ran);

        // Injecting an empty array gives back what each control had before: own for the button,
        // and null for the item, which was built from text alone.
        manager.inject(new Action[0]);
        for (AbstractButton control : new AbstractButton[]{button, item}) {
            assertEquals(control == button ? own : null, control.getAction());
        }
    }

    @Test
    public void restoresTheOwnActionOfAControlThatTwoContextActionsTook() throws Exception {
        DTMenuMergeTag find = new DTMenuMergeTag("Find");
        DTMenuMergeTag search = new DTMenuMergeTag("Search");
        List<String> ran = new ArrayList<>();
        Action own = Gui.action("Find...", ran);
        Action findFiles = Gui.action("Find Files", ran);
        findFiles.putValue(DTMenuMergeTag.class.getName(), find);
        Action searchText = Gui.action("Search Text", ran);
        searchText.putValue(DTMenuMergeTag.class.getName(), search);
        JButton button = new JButton(own);
        DTContextActionManager manager = new DTContextActionManager();
        manager.register(find, button);
        // One button under two tags, so both actions below take it in turn.
        manager.register(search, button);

        manager.inject(new Action[]{findFiles, searchText});
        // After findFiles and then searchText take the button, restore goes back to own, not to
        // findFiles, the action that took it first.
        manager.restore();
        assertSame(own, button.getAction());
        button.doClick();
        assertEquals(List.of("Find..."), ran);
    }
}
