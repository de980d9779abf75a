/*
 * Drives GenericPrefsDialog on the event thread with two text-field panels and a three-node tree:
 * Fonts, then Editor with the child Editor Tabs. Each ValuePanel writes its commits and cancels to
 * the shared fCalls log, so the tests can check which panels OK, Apply and Cancel reach and in
 * what order. The helpers find buttons by name and the labels that are showing, and they click
 * tree rows with synthetic mouse events. The tests cover validation blocking OK, navigation and
 * Apply, cancel reverting edits, turning nodes on through a link or a tick box, and node path
 * lookup.
 */
package com.mathworks.widgets.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.widgets.Gui;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

public class GenericPrefsDialogTest {
    static {
        // Set up before a window shows: MouseEvent's set-up takes the toolkit's lock, which the
        // toolkit's thread may hold while it waits for that set-up (a deadlock in the JDK).
        MouseEvent.getMouseModifiersText(0);
    }

    /** A panel editing one stored value in a text field; an empty text does not validate. */
    private static class ValuePanel implements PrefsEditorPanel {
        /**
         * The component the dialog shows for this panel; tests type into it by calling setText on
         * the event thread.
         */
        final JTextField fField = new JTextField();
        final List<String> fCalls;
        /**
         * The last committed value: hasPendingEdits compares the field against it, and
         * cancelChanges restores the field from it.
         */
        String fValue;

        ValuePanel(String value, List<String> calls) {
            fValue = value;
            fCalls = calls;
            fField.setText(value);
        }

        public void commitChanges(PrefsNode node) {
            fValue = fField.getText();
            fCalls.add("commit " + node.getName());
        }

        /**
         * An empty field fails validation, which is how the tests make apply, OK and navigation
         * refuse.
         */
        public boolean validateChanges(PrefsNode node) {
            return !fField.getText().isEmpty();
        }

        public void cancelChanges(PrefsNode node) {
            fField.setText(fValue);
            fCalls.add("cancel " + node.getName());
        }

        public boolean canDetectPendingEdits(PrefsNode node) {
            return true;
        }

        public boolean hasPendingEdits(PrefsNode node) {
            return !fField.getText().equals(fValue);
        }

        public JComponent getComponent(PrefsNode node) {
            return fField;
        }

        public PrefsHelp getHelp() {
            return null;
        }

        public void doHelp() {
        }
    }

    /**
     * Shared by both panels, so one list shows the order in which the dialog reaches them.
     */
    private final List<String> fCalls = new ArrayList<>();
    private final ValuePanel fFont = new ValuePanel("Monospaced", fCalls);
    private final ValuePanel fTabs = new ValuePanel("4", fCalls);
    private final PrefsNode fFontNode = new PrefsNode(null, "Fonts", "Fonts of the desktop", new DefaultPrefsPanelFactory(fFont));
    private final PrefsNode fEditor = new PrefsNode(null, "Editor", null);
    /**
     * The tests show this node starts turned off: the dialog offers "Turn on Editor Tabs" before
     * showing its panel.
     */
    private final PrefsNode fTabsNode = new PrefsNode(null, "Editor Tabs", "Tab size", new DefaultPrefsPanelFactory(fTabs),
                                                      true, false);
    private GenericPrefsDialog fDialog;

    /**
     * Adds fTabsNode under fEditor, which also gives it the parent that getLongName and path
     * lookup depend on. JUnit builds fresh fields for each test, so each test starts from a new
     * tree.
     */
    private PrefsModel model() {
        fEditor.addChild(fTabsNode);
        return new PrefsModel(PrefsNode.createRootNode(Arrays.asList(fFontNode, fEditor)));
    }

    @After
    public void dispose() throws Exception {
        if (fDialog != null) {
            // Disposing on the event thread releases the window even when a test fails partway.
            Gui.onEdt(() -> fDialog.dispose());
        }
    }

    /**
     * Matches on the component name, not the button text; it returns null when none matches, so a
     * missing button fails as a NullPointerException at the click.
     */
    private AbstractButton button(String name) {
        for (AbstractButton button : Gui.find(fDialog.getContentPane(), AbstractButton.class)) {
            if (name.equals(button.getName())) {
                return button;
            }
        }
        return null;
    }

    /**
     * Only labels that are showing count, so headers of panels the card layout hides are left out.
     */
    private List<String> labels() {
        List<String> texts = new ArrayList<>();
        for (JLabel label : Gui.find(fDialog.getContentPane(), JLabel.class)) {
            if (label.isShowing()) {
                texts.add(label.getText());
            }
        }
        return texts;
    }

    @Test
    public void selectingANodeShowsItsPanelAndOKCommitsEveryDirtyPanel() throws Exception {
        fDialog = Gui.onEdt(() -> new GenericPrefsDialog("Preferences", model()));
        Gui.onEdt(() -> fDialog.showDialog());
        Gui.flush();
        assertTrue(fFont.fField.isShowing());
        // With no second constructor argument the header is the node name followed by
        // "Preferences"; the second test passes "Settings" and gets "Fonts Settings".
        assertTrue(labels().contains("Fonts Preferences"));
        Gui.onEdt(() -> fFont.fField.setText("Serif"));

        // A node that is turned off shows a link that turns it on, then its panel.
        Gui.onEdt(() -> fDialog.getNavigator().show(fTabsNode));
        Gui.flush();
        HyperlinkLabel link = Gui.find(fDialog.getContentPane(), HyperlinkLabel.class).get(0);
        assertEquals("Turn on Editor Tabs", link.getText());
        // A press, release and click on the link's first child act as a single click, which turns
        // the node on and replaces the link with the panel.
        Gui.onEdt(() -> {
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                link.getComponent(0).dispatchEvent(new MouseEvent(link.getComponent(0), id, 0, 0, 1, 1, 1, false,
                                                                  MouseEvent.BUTTON1));
            }
        });
        Gui.flush();
        assertTrue(fTabs.fField.isShowing());
        Gui.onEdt(() -> fTabs.fField.setText("8"));

        Gui.onEdt(() -> button("OK").doClick());
        // Both panels are dirty, and OK commits them in tree order, Fonts before Editor Tabs,
        // before disposing the dialog.
        assertEquals(Arrays.asList("commit Fonts", "commit Editor Tabs"), fCalls);
        assertEquals("Serif", fFont.fValue);
        assertEquals("8", fTabs.fValue);
        assertTrue(fTabsNode.isOn());
        assertFalse(fDialog.isDisplayable());
    }

    @Test
    public void anInvalidPanelKeepsEveryChangePendingAndCancelRevertsThem() throws Exception {
        fDialog = Gui.onEdt(() -> new GenericPrefsDialog("Preferences", "Settings", model()));
        Gui.onEdt(() -> fDialog.showDialog());
        Gui.flush();
        assertTrue(labels().contains("Fonts Settings"));
        Gui.onEdt(() -> fFont.fField.setText(""));
        // doApply returns false because the Fonts panel fails validation, and nothing is
        // committed.
        assertFalse(Gui.onEdt(() -> fDialog.doApply()));
        // OK also refuses and leaves the dialog open, so no panel gets a commit call.
        Gui.onEdt(() -> button("OK").doClick());
        assertTrue(fCalls.isEmpty());
        assertTrue(fDialog.isShowing());

        Gui.onEdt(() -> button("Cancel").doClick());
        // Cancel calls cancelChanges, which puts the committed "Monospaced" back into the field.
        assertEquals("cancel Fonts", fCalls.get(0));
        assertEquals("Monospaced", fFont.fField.getText());
        assertFalse(fDialog.isDisplayable());
    }

    /**
     * Clicks near the row's right end so that it selects the row rather than pressing at the left
     * edge, where the tick-box test presses.
     */
    private void clickRow(PrefsNavigationTree tree, int row) throws Exception {
        Gui.onEdt(() -> {
            Rectangle r = tree.getRowBounds(row);
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                tree.dispatchEvent(new MouseEvent(tree, id, 0, 0, r.x + r.width - 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
            }
        });
        Gui.flush();
    }

    @Test
    public void aClickThatTheShownPanelRefusesLeavesTheTreeOnIt() throws Exception {
        fDialog = Gui.onEdt(() -> new GenericPrefsDialog("Preferences", model()));
        Gui.onEdt(() -> fDialog.showDialog());
        Gui.flush();
        PrefsNavigationTree tree = Gui.find(fDialog.getContentPane(), PrefsNavigationTree.class).get(0);
        clickRow(tree, 0);
        Gui.onEdt(() -> fFont.fField.setText(""));
        // Row 1 is Editor, but the Fonts panel is invalid, so the dialog refuses the move and the
        // tree stays on Fonts.
        clickRow(tree, 1);
        assertEquals("Fonts", tree.getSelectionPath().getLastPathComponent().toString());
        assertTrue(fFont.fField.isShowing());

        Gui.onEdt(() -> fFont.fField.setText("Serif"));
        // Once the field validates, the same click moves the selection to Editor.
        clickRow(tree, 1);
        assertEquals(fEditor, fDialog.getNavigator().getSelectedNode());
    }

    @Test
    public void aTopLevelNodeThatCanBeTurnedOnShowsItsBoxAndTickingItShowsItsPanel() throws Exception {
        fDialog = Gui.onEdt(() -> new GenericPrefsDialog("Preferences", new PrefsModel(
                PrefsNode.createRootNode(Arrays.asList(fTabsNode, fFontNode)))));
        Gui.onEdt(() -> fDialog.showDialog());
        Gui.flush();
        assertEquals("Turn on Editor Tabs", Gui.find(fDialog.getContentPane(), HyperlinkLabel.class).get(0).getText());
        PrefsNavigationTree tree = Gui.find(fDialog.getContentPane(), PrefsNavigationTree.class).get(0);
        Gui.onEdt(() -> {
            Rectangle r = tree.getRowBounds(0);
            // A press at the row's left edge ticks the box of this node, which can be turned on,
            // turning it on and showing its panel.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
        });
        Gui.flush();
        Gui.flush();
        assertTrue(fTabsNode.isOn());
        assertTrue(fTabs.fField.isShowing());
    }

    @Test
    public void aNodeWithoutAPanelThatIsTurnedOnStaysOnOnceApplied() throws Exception {
        // This node has no panel factory, so only its on state is at stake when applying.
        PrefsNode spelling = new PrefsNode(null, "Spelling", "Check spelling", true, false);
        fDialog = Gui.onEdt(() -> new GenericPrefsDialog("Preferences", new PrefsModel(
                PrefsNode.createRootNode(Arrays.asList(fFontNode, spelling)))));
        // Turned on outside the dialog: a successful apply keeps the on state, and the later
        // cancel does not revert it.
        spelling.turnOn();
        assertTrue(Gui.onEdt(() -> fDialog.doApply()));
        Gui.onEdt(() -> fDialog.doCancel());
        assertTrue(spelling.isOn());
    }

    @Test
    public void theLongNameDropsAWordThatRepeatsItsParents() {
        model();
        // The name "Editor Tabs" already starts with its parent's "Editor", so the long name does
        // not repeat that word.
        assertEquals("Editor Tabs", fTabsNode.getLongName());
        // The path splits on "/" and is walked down from the root of a model built on fEditor's
        // parent.
        assertEquals(fTabsNode, PrefsUtils.findByDelimitedPath(new PrefsModel(fEditor.getParent()), "Editor/Editor Tabs", "/"));
    }
}
