/*
 * Checks DefaultMenuBuilder, which fills a menu or a popup in the order of its declared group IDs
 * and puts separators between groups that have items. Gui.describe turns menu components into
 * their texts, with "-" for a separator, so each layout is compared as one list.
 */
package com.mathworks.widgets.menus;

import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.Gui;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class DefaultMenuBuilderTest {
    /** The host's group IDs. */
    enum Group implements MenuGroupID { OPEN, EDIT, CLOSE, PRINT }

    @Test
    public void fillsTheMenuGroupByGroupWithSeparatorsBetween() {
        // The declared order is OPEN, EDIT, CLOSE; items added out of that order still land in
        // their group's place.
        DefaultMenuBuilder builder = new DefaultMenuBuilder("File", "fileMenu", Group.OPEN, Group.EDIT, Group.CLOSE);
        assertTrue(builder.isEmpty());
        builder.add(Group.CLOSE, Gui.action("Close", null));
        builder.add(Group.OPEN, Gui.action("Open", null));
        builder.add(Group.OPEN, Gui.action("Open Recent", null));
        // PRINT is inserted before CLOSE after items already exist, and a JLabel is accepted as an
        // item.
        builder.insertGroupBefore(Group.CLOSE, Group.PRINT);
        builder.add(Group.PRINT, new JLabel("Print"));
        assertEquals("fileMenu", builder.getMenu().getName());
        // The empty EDIT group adds no separator.
        assertEquals(Arrays.asList("Open", "Open Recent", "-", "Print", "-", "Close"),
                     Gui.describe(builder.getMenu().getMenuComponents()));

        // Clearing empties the menu but keeps the groups, so EDIT still accepts Copy afterwards.
        builder.clearContents();
        assertTrue(builder.isEmpty());
        builder.add(Group.EDIT, Gui.action("Copy", null));
        assertEquals(List.of("Copy"), Gui.describe(builder.getMenu().getMenuComponents()));
    }

    @Test
    public void fillsAPopupAndKeepsWhatOthersPutInIt() {
        MJPopupMenu popup = new MJPopupMenu();
        popup.add(new JMenuItem("Host item"));
        DefaultMenuBuilder builder = new DefaultMenuBuilder(popup, Group.OPEN, Group.CLOSE);
        builder.add(Group.OPEN, Gui.action("Open", null));
        builder.add(Group.CLOSE, Gui.action("Close", null));
        builder.add(Group.OPEN, Gui.action("Open Recent", null));
        // The host's item stays first, and a separator divides it from the builder's first group.
        assertEquals(Arrays.asList("Host item", "-", "Open", "Open Recent", "-", "Close"),
                     Gui.describe(popup.getComponents()));
        assertFalse(builder.isEmpty());
    }

    @Test
    public void refusesUnknownAndRepeatedGroupsAndTheWrongKindOfMenu() {
        DefaultMenuBuilder builder = new DefaultMenuBuilder(Group.OPEN);
        // EDIT was never declared for this builder.
        assertThrows(IllegalArgumentException.class, () -> builder.add(Group.EDIT, Gui.action("Copy", null)));
        // OPEN is already a group, so inserting it again is refused.
        assertThrows(IllegalArgumentException.class, () -> builder.insertNextGroup(Group.OPEN));
        // EDIT is not a declared group, so nothing can be placed after it.
        assertThrows(IllegalArgumentException.class, () -> builder.insertGroupAfter(Group.EDIT, Group.CLOSE));
        // This builder was made without a popup, so asking it for one is refused.
        assertThrows(IllegalStateException.class, builder::getPopupMenu);
    }
}
