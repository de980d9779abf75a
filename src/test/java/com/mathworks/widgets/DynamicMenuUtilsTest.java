/*
 * Checks how DynamicMenuUtils turns contributors into Swing menus and key bindings. Each test
 * hands one or more contributor lambdas, a context array and a section comparator to a
 * DynamicMenuUtils method. It then reads back the built items through Gui.describe, or reads the
 * component's input and action maps. The sections, the comparator and the contributors FILES and
 * EDITS are static and hold no state, so any test can reuse them. Only fFrame carries state from a
 * test to the after-hook that disposes it.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJMenu;
import org.junit.After;
import org.junit.Test;

import java.awt.Point;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import static org.junit.Assert.assertEquals;

public class DynamicMenuUtilsTest {
    /**
     * The leading digits fix the order under BY_NAME: "1 edit" sorts before "2 file", which is why
     * Copy comes first in the popup.
     */
    private static final DynamicMenuSection EDIT = new DynamicMenuSection("1 edit");
    private static final DynamicMenuSection FILE = new DynamicMenuSection("2 file");
    /**
     * SEND and OPEN are both subsections of FILE built with the same flags; in the popup test
     * SEND, with two items, shows as a submenu while OPEN, with one, is flattened.
     */
    private static final DynamicMenuSection SEND = new DynamicMenuSection("send to", FILE, true, false);
    private static final DynamicMenuSection OPEN = new DynamicMenuSection("open with", FILE, true, false);
    private static final Comparator<DynamicMenuSection> BY_NAME = Comparator.comparing(DynamicMenuSection::getName);

    private JFrame fFrame;

    @After
    public void close() throws Exception {
        // fFrame stays null in the tests that build menus without showing them, hence the check
        // before disposing.
        if (fFrame != null) {
            Gui.onEdt(() -> fFrame.dispose());
        }
    }

    /** Contributes for files: the context is the selected file names. */
    private static final DynamicMenuContributor<String> FILES = context -> {
        // The context array's length goes into the label, so the two file names of the popup test
        // give "Delete 2".
        context.addAction(FILE, Gui.action("Delete " + context.getContext().length, null));
        context.addSection(SEND);
        context.addAction(SEND, Gui.action("Mail", null));
        context.addAction(SEND, Gui.action("Printer", null));
        context.addSection(OPEN);
        context.addAction(OPEN, Gui.action("Editor", null));
    };

    private static final DynamicMenuContributor<String> EDITS = context -> {
        context.addAction(EDIT, Gui.action("Copy", null));
        Action paste = Gui.action("Paste", null);
        paste.setEnabled(false);
        // Paste is disabled before addActionIfEnabled, so in every test that uses EDITS only Copy
        // reaches the EDIT section.
        context.addActionIfEnabled(EDIT, paste);
    };

    @Test
    public void showsAPopupOfSectionsFromTheContributors() throws Exception {
        JPanel owner = new JPanel();
        fFrame = Gui.show(owner);
        DynamicMenuUtils.showPopupMenu(owner, new Point(5, 5), Arrays.asList(FILES, EDITS),
                                       new String[]{"a.txt", "b.txt"}, BY_NAME);
        // The flush lets the queued showing finish; the popup is then read as the first element of
        // the default selection manager's selected path.
        Gui.flush();
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        JPopupMenu popup = (JPopupMenu) path[0];
        // Sections sorted by name, a separator between them; within one, items in contribution order;
        // a subsection is a submenu, or flattened when it holds one item.
        assertEquals(Arrays.asList("Copy", "-", "Delete 2", "send to[Mail, Printer]", "Editor"),
                     Gui.describe(popup.getComponents()));
        Gui.onEdt(() -> popup.setVisible(false));
    }

    @Test
    public void onlyTheAllowedSectionsAreBuilt() throws Exception {
        // The trailing EDIT limits building to that section, so FILES adds nothing though it is
        // listed.
        JPopupMenu popup = DynamicMenuUtils.createPopupMenu(Arrays.asList(FILES, EDITS), new String[]{"a"}, BY_NAME,
                                                            EDIT);
        assertEquals(List.of("Copy"), Gui.describe(popup.getComponents()));
        MJMenu menu = new MJMenu("Edit");
        menu.add("old");
        // The contributor order is swapped and SEND is allowed as well, yet only Copy remains: the
        // old item is replaced, and naming SEND without FILE brings in none of its items.
        DynamicMenuUtils.updateMenu(menu, Arrays.asList(EDITS, FILES), new String[]{"a"}, BY_NAME, EDIT, SEND);
        // Waits for any event-thread work that updateMenu queued before the menu's items are read.
        Gui.flush();
        assertEquals(List.of("Copy"), Gui.describe(menu.getMenuComponents()));
    }

    @Test
    public void aSubmenuGathersTheItemsOfItsSubsectionsThatAllowNoSubmenu() {
        DynamicMenuSection tools = new DynamicMenuSection("3 tools");
        DynamicMenuSection more = new DynamicMenuSection("more", tools, true, false);
        // sort and pack pass false as their first flag; their items land inside the "more" submenu
        // in name order (a sort before b pack) with no separator between them.
        DynamicMenuSection sort = new DynamicMenuSection("a sort", more, false, false);
        DynamicMenuSection pack = new DynamicMenuSection("b pack", more, false, false);
        DynamicMenuContributor<String> contributor = context -> {
            context.addSection(more);
            context.addAction(sort, Gui.action("Up", null));
            context.addAction(sort, Gui.action("Down", null));
            context.addAction(pack, Gui.action("Zip", null));
        };
        // An empty context array is enough because this contributor never reads it; tools is never
        // added through addSection, yet its subsection more still appears.
        JPopupMenu popup = DynamicMenuUtils.createPopupMenu(List.of(contributor), new String[0], BY_NAME);
        assertEquals(List.of("more[Up, Down, Zip]"), Gui.describe(popup.getComponents()));
    }

    @Test
    public void theActionMapFollowsTheContributedShortcuts() throws Exception {
        JPanel component = new JPanel();
        Action copy = Gui.action("Copy", null);
        copy.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control C"));
        DynamicMenuContributor<String> copier = context -> context.addAction(EDIT, copy);
        // The first call passes a null previous context; the context it returns is passed back in
        // the second call so the earlier bindings can be removed.
        DynamicMenuContext previous = DynamicMenuUtils.updateActionMap(component, null, List.of(copier), null);
        Gui.flush();
        // The input map maps the accelerator to a key, and the action map maps that key to the
        // contributed action itself.
        Object key = component.getInputMap().get(KeyStroke.getKeyStroke("control C"));
        assertEquals(copy, component.getActionMap().get(key));

        // With no contributors and the previous context given, both the key stroke in the input
        // map and the key in the action map are cleared.
        DynamicMenuUtils.updateActionMap(component, previous, List.<DynamicMenuContributor<String>>of(), null);
        Gui.flush();
        assertEquals(null, component.getInputMap().get(KeyStroke.getKeyStroke("control C")));
        assertEquals(null, component.getActionMap().get(key));
    }
}
