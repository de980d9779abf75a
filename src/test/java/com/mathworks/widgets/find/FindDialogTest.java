/*
 * Drives the shared FindDialog through a Client that records each search call as text. client
 * registers a tool with its look-in names and shows its text area in a frame. invoke then opens
 * the dialog for that client. The tests find the showing window by name and its controls by name,
 * click buttons on the event thread, and compare the recorded calls. closeAll closes the dialog
 * while it still has a client, unregisters every client and disposes every frame, so no
 * registration or window carries over to the next test.
 */
package com.mathworks.widgets.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.widgets.Gui;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

public class FindDialogTest {
    /** The test plays the tool that the dialog searches in: it notes each call. */
    private static class Client implements FindClientInterface {
        /**
         * getInvoker returns this area, and client shows it inside a frame.
         */
        final JTextArea fArea = new JTextArea("text");
        final List<String> fCalls = new ArrayList<>();
        /**
         * Holds the listeners the dialog adds; the first test expects one while the dialog is open
         * and none after Close.
         */
        final List<FindParentListener> fListeners = new ArrayList<>();

        public Component getInvoker() {
            return fArea;
        }

        public void bringForward() {
        }

        public void addFindParentListener(FindParentListener listener) {
            fListeners.add(listener);
        }

        public void removeFindParentListener(FindParentListener listener) {
            fListeners.remove(listener);
        }

        private void note(String call, FindEvent event) {
            // Records the call, search text, replace text and options. For example, in the first
            // test MATCH_CASE | WHOLE_WORD appears as 5, and an empty replace text leaves two
            // spaces in a row.
            fCalls.add(call + " " + event.getFindString() + " " + event.getReplaceString() + " " + event.getOptions());
        }

        public void findForward(FindEvent event) {
            note("forward", event);
        }

        public void findBack(FindEvent event) {
            note("back", event);
        }

        public void replace(FindEvent event) {
            note("replace", event);
        }

        public void replaceAll(FindEvent event) {
            note("replaceAll", event);
        }
    }

    private final List<Client> fClients = new ArrayList<>();
    private final List<JFrame> fFrames = new ArrayList<>();

    /**
     * Every client and frame is remembered so closeAll can undo it, and registration runs on the
     * event thread.
     */
    private Client client(String[] lookins, int replace) throws Exception {
        Client client = new Client();
        fClients.add(client);
        fFrames.add(Gui.show(client.fArea));
        Gui.onEdt(() -> FindDialog.registerComponent(client, lookins, replace));
        return client;
    }

    @After
    public void closeAll() throws Exception {
        Gui.onEdt(() -> {
            // close is called only while the dialog still has a client, which skips tests that
            // already closed it with its button.
            if (FindDialog.getReplaceDialog() != null && FindDialog.getReplaceDialog().getClient() != null) {
                FindDialog.getInstance().close();
            }
            for (Client client : fClients) {
                FindDialog.unregister(client);
            }
            for (JFrame frame : fFrames) {
                frame.dispose();
            }
        });
    }

    private static JDialog findDialog() {
        for (Window window : Window.getWindows()) {
            // isShowing skips dialogs that earlier tests disposed, since Window.getWindows can
            // still list them.
            if (window.isShowing() && "MyFindFrame".equals(window.getName())) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private static <T extends Component> T named(JDialog dialog, Class<T> type, String name) {
        // Returns the first component of the type with that name, or null when none exists; the
        // find-only test relies on that null.
        for (T component : Gui.find(dialog.getContentPane(), type)) {
            if (name.equals(component.getName())) {
                return component;
            }
        }
        return null;
    }

    private static void click(JDialog dialog, String name) throws Exception {
        Gui.onEdt(() -> named(dialog, AbstractButton.class, name).doClick());
    }

    @Test
    public void theButtonsCallTheClientWithTheTextAndOptionsOfTheDialog() throws Exception {
        Client client = client(new String[]{"Current file"}, FindDialog.FIND_REPLACE);
        // The recorded calls below show that the search field was seeded with foo from this text.
        Gui.onEdt(() -> FindDialog.invoke(client, "\nfoo\nmore", FindDialog.MATCH_CASE | FindDialog.WHOLE_WORD));
        JDialog dialog = findDialog();
        assertEquals("Find & Replace", dialog.getTitle());
        JComboBox<?> replace = named(dialog, JComboBox.class, FindDialog.REPLACE_COMBOBOX_NAME);
        Gui.onEdt(() -> ((JTextComponent) replace.getEditor().getEditorComponent()).setText("bar"));
        click(dialog, FindDialog.FIND_NEXT_BUTTON_NAME);
        click(dialog, FindDialog.FIND_PREVIOUS_BUTTON_NAME);
        click(dialog, FindDialog.REPLACE_ALL_BUTTON_NAME);
        // Each click makes exactly one client call, in click order, with the same texts and
        // options each time.
        assertEquals(List.of("forward foo bar 5", "back foo bar 5", "replaceAll foo bar 5"), client.fCalls);
        assertEquals(1, client.fListeners.size());

        click(dialog, FindDialog.CLOSE_BUTTON_NAME);
        // Flushing lets the close finish before the test checks that the window is gone and the
        // listener removed.
        Gui.flush();
        assertFalse(dialog.isDisplayable());
        assertTrue(client.fListeners.isEmpty());
        // The texts and options are kept for the next time.
        assertEquals("foo", FindPrefs.getSearchHistory().get(0));
        assertEquals("bar", FindPrefs.getReplaceHistory().get(0));
        assertEquals(FindDialog.MATCH_CASE | FindDialog.WHOLE_WORD, FindPrefs.getOptions());
    }

    @Test
    public void aFindOnlyClientGetsNoReplaceControlsAndEmptyTextRunsNothing() throws Exception {
        Client client = client(new String[]{"Files"}, FindDialog.FIND);
        Gui.onEdt(() -> FindDialog.invoke(client, "x", 0));
        JDialog dialog = findDialog();
        assertEquals("Find", dialog.getTitle());
        assertNull(named(dialog, AbstractButton.class, FindDialog.REPLACE_BUTTON_NAME));
        JComboBox<?> search = named(dialog, JComboBox.class, FindDialog.FIND_COMBOBOX_NAME);
        Gui.onEdt(() -> ((JTextComponent) search.getEditor().getEditorComponent()).setText(""));
        // With empty search text Find Next is disabled, and runWithCurrentSettings skips its
        // callback, so no "ran" entry is recorded.
        assertFalse(named(dialog, AbstractButton.class, FindDialog.FIND_NEXT_BUTTON_NAME).isEnabled());
        Gui.onEdt(() -> FindDialog.runWithCurrentSettings((c, e) -> ((Client) c).note("ran", e)));
        assertTrue(client.fCalls.isEmpty());
    }

    @Test
    public void theLookInListFollowsRegistrationsAndSelectsTheInvokingClient() throws Exception {
        Client first = client(new String[]{"B file"}, FindDialog.FIND);
        Client second = client(new String[]{"A file", "C file"}, FindDialog.FIND_REPLACE);
        Gui.onEdt(() -> FindDialog.invoke(second, "y", FindDialog.WRAP_AROUND));
        JDialog dialog = findDialog();
        JComboBox<?> lookIn = named(dialog, JComboBox.class, FindDialog.LOOKIN_COMBOBOX_NAME);
        // The look-in entries of both clients are merged into one sorted list, so the first
        // client's "B file" sits between the second client's entries.
        assertEquals("[A file, B file, C file]", items(lookIn));
        // Invoking from the second client selects that client's first entry.
        assertEquals("A file", lookIn.getSelectedItem().toString());
        assertEquals("Find & Replace", dialog.getTitle());

        // Choosing the other client's look-in makes it the client and takes replace away.
        Gui.onEdt(() -> lookIn.setSelectedIndex(1));
        click(dialog, FindDialog.FIND_NEXT_BUTTON_NAME);
        // The first client now receives the call; its empty replace text gives the double space,
        // and 2 is the WRAP_AROUND option given to invoke.
        assertEquals(List.of("forward y  2"), first.fCalls);
        assertEquals("Find", findDialog().getTitle());

        Gui.onEdt(() -> FindDialog.unregister(second));
        // Unregistering removes that client's entries and leaves the other client's entry.
        assertEquals("[B file]", items(lookIn));
    }

    private static String items(JComboBox<?> box) {
        // Joins the item texts with List.toString so a whole list can be compared with a single
        // string.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < box.getItemCount(); i++) {
            items.add(box.getItemAt(i).toString());
        }
        return items.toString();
    }
}
