package com.mathworks.widgets.menus;

import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.mwswing.MJPopupMenu;
import org.junit.Test;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class DefaultMenuBuilderTest {
    /** The host's group IDs. */
    enum Group implements MenuGroupID { OPEN, EDIT, CLOSE, PRINT }

    private static Action action(String name) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    private static List<String> describe(Component[] items) {
        List<String> text = new ArrayList<>();
        for (Component item : items) {
            text.add(item instanceof JMenuItem ? ((JMenuItem) item).getText()
                     : item instanceof JLabel ? ((JLabel) item).getText() : "-");
        }
        return text;
    }

    @Test
    public void fillsTheMenuGroupByGroupWithSeparatorsBetween() {
        DefaultMenuBuilder builder = new DefaultMenuBuilder("File", "fileMenu", Group.OPEN, Group.EDIT, Group.CLOSE);
        assertTrue(builder.isEmpty());
        builder.add(Group.CLOSE, action("Close"));
        builder.add(Group.OPEN, action("Open"));
        builder.add(Group.OPEN, action("Open Recent"));
        builder.insertGroupBefore(Group.CLOSE, Group.PRINT);
        builder.add(Group.PRINT, new JLabel("Print"));
        assertEquals("fileMenu", builder.getMenu().getName());
        // The empty EDIT group adds no separator.
        assertEquals(Arrays.asList("Open", "Open Recent", "-", "Print", "-", "Close"),
                     describe(builder.getMenu().getMenuComponents()));

        builder.clearContents();
        assertTrue(builder.isEmpty());
        builder.add(Group.EDIT, action("Copy"));
        assertEquals(List.of("Copy"), describe(builder.getMenu().getMenuComponents()));
    }

    @Test
    public void fillsAPopupAndKeepsWhatOthersPutInIt() {
        MJPopupMenu popup = new MJPopupMenu();
        popup.add(new JMenuItem("Host item"));
        DefaultMenuBuilder builder = new DefaultMenuBuilder(popup, Group.OPEN, Group.CLOSE);
        builder.add(Group.OPEN, action("Open"));
        builder.add(Group.CLOSE, action("Close"));
        builder.add(Group.OPEN, action("Open Recent"));
        assertEquals(Arrays.asList("Host item", "-", "Open", "Open Recent", "-", "Close"),
                     describe(popup.getComponents()));
        assertFalse(builder.isEmpty());
    }

    @Test
    public void refusesUnknownAndRepeatedGroupsAndTheWrongKindOfMenu() {
        DefaultMenuBuilder builder = new DefaultMenuBuilder(Group.OPEN);
        assertThrows(IllegalArgumentException.class, () -> builder.add(Group.EDIT, action("Copy")));
        assertThrows(IllegalArgumentException.class, () -> builder.insertNextGroup(Group.OPEN));
        assertThrows(IllegalArgumentException.class, () -> builder.insertGroupAfter(Group.EDIT, Group.CLOSE));
        assertThrows(IllegalStateException.class, builder::getPopupMenu);
    }
}
