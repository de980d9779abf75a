/*
 * Tests for RecentFiles: tools are registered by id with a label, an opener, a preference key and
 * a limit, addFile records paths on the event dispatch thread, and getReopenActions returns one
 * action per path. The first test registers a tool directly and checks the order, the limit,
 * reopening and reading the list back from preferences in later instances. The second reads the
 * tool definitions from session XML, including the opener given as a class name.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.widgets.Gui;
import org.junit.Test;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.swing.Action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

public class RecentFilesTest {
    /** The opener that the session XML names; it notes what it opened. */
    public static class NotingOpener implements RecentFiles.Opener {
        /**
         * Static, because the instance is created from the class name in the XML and the test has
         * no handle on it.
         */
        static final List<String> OPENED = new ArrayList<>();

        public void open(String pathName) {
            OPENED.add(pathName);
        }
    }

    private static List<String> names(List<Action> actions) {
        List<String> names = new ArrayList<>();
        for (Action action : actions) {
            names.add((String) action.getValue(Action.NAME));
        }
        return names;
    }

    @Test
    public void keepsTheMostRecentFilesOfAToolInItsPreferencesAndReopensThem() throws Exception {
        List<String> opened = new ArrayList<>();
        RecentFiles recent = new RecentFiles();
        // The opener is opened::add and the limit is 3. After adding one, two, three, one and
        // four, the list is four, one, three: the repeated one moves to the front and two falls
        // off the end.
        recent.addTool("editor", "Editor", opened::add, null, "RecentFilesTest.editor", 3);
        Gui.onEdt(() -> {
            for (String path : new String[]{"/a/one.m", "/a/two.m", "/a/three.m", "/a/one.m", "/a/four.m"}) {
                recent.addFile("editor", path);
            }
        });
        List<Action> actions = recent.getReopenActions("editor");
        // Newest first; the repeated file moved to the front; the oldest dropped past the limit.
        assertEquals(List.of("four.m", "one.m", "three.m"), names(actions));
        // The action's name is the file name and its short description is the full path.
        assertEquals("/a/one.m", actions.get(1).getValue(Action.SHORT_DESCRIPTION));
        actions.get(1).actionPerformed(null);
        assertEquals(List.of("/a/one.m"), opened);

        // Another session reads the list back from the preferences; a lower limit trims it there too.
        RecentFiles next = new RecentFiles();
        // No opener is needed here, since this instance is used only to lower the stored list to
        // one entry.
        next.addTool("editor", "Editor", null, null, "RecentFilesTest.editor", 3);
        next.setLimit("editor", 1);
        RecentFiles third = new RecentFiles();
        // A fresh instance with limit 3 still sees only four.m, because setLimit trimmed the list
        // stored under the shared key.
        third.addTool("editor", "Editor", null, null, "RecentFilesTest.editor", 3);
        assertEquals(List.of("four.m"), names(third.getReopenActions("editor")));
        // Asking for a tool id that was never registered throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> third.getReopenActions("browser"));
    }

    @Test
    public void readsToolsFromTheSessionXml() throws Exception {
        // The editor entry sets limit 2 and names an icon supplier class that does not exist, and
        // getTools is still expected to succeed. The browser entry gives only its preference key.
        String xml = "<session>"
                + "<recent_files id='editor' pref_key='RecentFilesTest.session' limit='2'"
                + " opener='" + NotingOpener.class.getName() + "' icon_supplier='no.such.Supplier'/>"
                + "<recent_files id='browser' pref_key='RecentFilesTest.browser'/>"
                + "</session>";
        List<RecentFiles.Tool> tools = RecentFiles.getTools(new SimpleDOMParser().parse(new StringReader(xml)));
        RecentFiles recent = new RecentFiles();
        for (RecentFiles.Tool tool : tools) {
            recent.addTool(tool);
        }
        // Tool names keep the order of the XML.
        assertEquals(List.of("editor", "browser"), recent.getToolNames());
        // Without a resource bundle the id is the label.
        assertEquals("editor", recent.getToolLabel("editor"));
        assertNull(recent.getToolLabel("viewer"));
        Gui.onEdt(() -> {
            recent.addFile("editor", "/b/x.m");
            recent.addFile("editor", "/b/y.m");
            recent.addFile("editor", "/b/z.m");
        });
        List<Action> actions = recent.getReopenActions("editor");
        // With limit 2, adding x, y and z keeps z then y.
        assertEquals(List.of("z.m", "y.m"), names(actions));
        actions.get(0).actionPerformed(null);
        assertEquals(List.of("/b/z.m"), NotingOpener.OPENED);

        // An entry without pref_key makes getTools throw DataFormatException.
        String noPrefKey = "<session><recent_files id='editor'/></session>";
        assertThrows(DataFormatException.class,
                     () -> RecentFiles.getTools(new SimpleDOMParser().parse(new StringReader(noPrefKey))));
    }
}
