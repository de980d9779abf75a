/*
 * Checks SearchTextField: the events sent to its listeners, the Glazed Lists matcher editors it
 * creates, and its clear button, Esc key and options menu. Recorder logs each listener callback as
 * a string, so a test can compare the whole sequence; the hints test reuses it. The After method
 * disposes the frame only when a test got as far as showing one.
 */
package com.mathworks.widgets;

import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.matchers.SearchEngineTextMatcherEditor;
import org.junit.After;
import org.junit.Test;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchTextFieldTest {
    private JFrame fFrame;

    @After
    public void close() throws Exception {
        // fFrame stays null if a test fails before it shows the field.
        if (fFrame != null) {
            Gui.onEdt(() -> fFrame.dispose());
        }
    }

    static class Recorder implements SearchTextField.Listener {
        final List<String> fEvents = new ArrayList<>();

        public void search(String searchText) {
            fEvents.add("search " + searchText);
        }

        public void searchTextChanged(String searchText) {
            fEvents.add("changed " + searchText);
        }

        public void searchCleared() {
            fEvents.add("cleared");
        }
    }

    @Test
    public void typingSearchesAndFiltersABoundListAndEscClears() throws Exception {
        JPopupMenu[] customized = new JPopupMenu[1];
        // The customizer gets the options popup before it shows; it replaces the items and keeps
        // the menu for the checks at the end.
        SearchTextField search = Gui.onEdt(() -> new SearchTextField("Find files", menu -> {
            menu.removeAll();
            menu.add("Match case");
            customized[0] = menu;
        }));
        Recorder recorder = new Recorder();
        search.addSearchTextFieldListener(recorder);
        // The filter list follows the field's text and matches elements by their toString.
        FilterList<String> files = new FilterList<>(GlazedLists.eventListOf("apple", "banana", "apricot"),
                search.createTextComponentMatcherEditor(GlazedLists.toStringTextFilterator()));
        fFrame = Gui.show(search.getComponent());
        JTextComponent field = search.getTextComponent();
        AbstractButton clear = button(search, "WindowsWidget.SearchAndClearButton");
        // The clear button stays disabled while the field is empty.
        assertFalse(clear.isEnabled());

        Gui.focus(field);
        Gui.type(field, "ap");
        assertEquals(Arrays.asList("apple", "apricot"), files);
        assertTrue(clear.isEnabled());
        Gui.press(field, KeyEvent.VK_ENTER);
        Gui.press(field, KeyEvent.VK_ESCAPE);
        assertEquals("", search.getSearchText());
        assertEquals(3, files.size());
        // Each typed key fires a change and Enter fires a search. Esc first empties the text,
        // which is a change to "", and then reports the clear.
        assertEquals(Arrays.asList("changed a", "changed ap", "search ap", "changed ", "cleared"), recorder.fEvents);

        Gui.type(field, "b");
        // A click on the clear button empties the field, as Esc does.
        Gui.onEdt(() -> clear.doClick());
        assertEquals("", search.getSearchText());

        // The options button lets the customizer fill the menu before it shows.
        Gui.onEdt(() -> button(search, "WindowsWidget.OptionsButton").doClick());
        assertTrue(customized[0].isVisible());
        assertEquals("Match case", ((JMenuItem) customized[0].getComponent(0)).getText());
    }

    @Test
    public void aSearchEngineMatcherRefiltersOnEveryChange() throws Exception {
        SearchTextField search = Gui.onEdt(() -> new SearchTextField("Find"));
        SearchEngineTextMatcherEditor<String> matcher = search.createSearchEngineTextMatcherEditor(
                GlazedLists.toStringTextFilterator(), Collections.emptySet());
        FilterList<String> files = new FilterList<>(GlazedLists.eventListOf("red apple", "green apple", "red car"),
                                                   matcher);
        fFrame = Gui.show(search.getComponent());
        Gui.focus(search.getTextComponent());
        Gui.type(search.getTextComponent(), "apple red");
        // Every typed word must match, in any order, so "apple red" keeps only the element that
        // holds both words.
        assertEquals(Collections.singletonList("red apple"), files);
        Gui.press(search.getTextComponent(), KeyEvent.VK_ESCAPE);
        // Esc clears the text, and the filter lets all three elements through again.
        assertEquals(3, files.size());
    }

    /**
     * Finds a child button by its component name; the get throws NoSuchElementException, failing
     * the test, when no button has that name.
     */
    private static AbstractButton button(SearchTextField search, String name) {
        return Gui.find(search.getComponent(), AbstractButton.class).stream()
                .filter(b -> name.equals(b.getName())).findFirst().get();
    }
}
