/*
 * Checks the hint popup of SearchTextFieldIntelliHints: which hints show for typed text, how
 * arrow, page and Enter keys pick one, how category headers group the rows, and how a chosen
 * search becomes a recent hint. Each test shows the search field in a frame that the After method
 * disposes and types into its text component. shownHints then reads the visible hint list by
 * polling every open window, because the popup does not appear as soon as the keys are typed.
 */
package com.mathworks.widgets;

import org.junit.After;
import org.junit.Test;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListModel;

import static org.junit.Assert.assertEquals;

public class SearchTextFieldIntelliHintsTest {
    private JFrame fFrame;

    @After
    public void close() throws Exception {
        Gui.onEdt(() -> fFrame.dispose());
    }

    /** The rows of the hints list now showing, waiting up to two seconds for it. */
    private static List<String> shownHints() throws Exception {
        // Tries up to 100 times with 20 ms sleeps in between, and gives an empty list if no
        // showing list with rows turns up.
        for (int i = 0; i < 100; i++) {
            List<String> rows = Gui.onEdt(() -> {
                // The windows and the list models are read on the event thread; the first showing
                // list with rows is taken as the hint list.
                for (Window window : Window.getWindows()) {
                    for (JList<?> list : Gui.find(window, JList.class)) {
                        if (list.isShowing() && list.getModel().getSize() > 0) {
                            List<String> text = new ArrayList<>();
                            ListModel<?> model = list.getModel();
                            for (int row = 0; row < model.getSize(); row++) {
                                Object value = model.getElementAt(row);
                                // Rows that are not hints are category headers; they become
                                // "header" so a test can check where they sit.
                                text.add(value instanceof SearchTextFieldHint ? value.toString() : "header");
                            }
                            return text;
                        }
                    }
                }
                return null;
            });
            if (rows != null) {
                return rows;
            }
            Thread.sleep(20);
        }
        return List.of();
    }

    @Test
    public void typingShowsTheMatchingHintsAndAChosenOneFillsTheField() throws Exception {
        SearchTextField search = Gui.onEdt(() -> new SearchTextField("Find"));
        SearchTextFieldHint.Category files = new SearchTextFieldHint.Category("Files", 1);
        SearchTextFieldIntelliHints hints = Gui.onEdt(() -> new SearchTextFieldIntelliHints(search,
                SearchTextFieldHint.createHints(Arrays.asList("apple", "banana", "apricot"))));
        // "notes.txt" is in the Files category; the three words become hints with no category.
        hints.addHints(List.of(new SearchTextFieldHint("notes.txt", files)));
        List<String> searches = new ArrayList<>();
        search.addSearchTextFieldListener(new SearchTextFieldTest.Recorder() {
            @Override
            public void search(String searchText) {
                searches.add(searchText);
            }
        });
        fFrame = Gui.show(search.getComponent());
        Gui.focus(search.getTextComponent());

        Gui.type(search.getTextComponent(), "ap");
        // Recent searches match by prefix; the Files category matches whatever is typed.
        assertEquals(Arrays.asList("apple", "apricot", "notes.txt"), shownHints());

        // Two down presses reach "apricot", the second row; Enter puts it in the field and fires a
        // search.
        Gui.press(search.getTextComponent(), KeyEvent.VK_DOWN);
        Gui.press(search.getTextComponent(), KeyEvent.VK_DOWN);
        Gui.press(search.getTextComponent(), KeyEvent.VK_ENTER);
        assertEquals("apricot", search.getSearchText());
        // Only the first recorded search is checked.
        assertEquals(List.of("apricot"), searches.subList(0, 1));
        // The chosen search is now the most recent hint.
        assertEquals("apricot", hints.getHints().get(0).getDisplayString());
        // Four hints remain: the three words and notes.txt, with "apricot" moved to the front
        // rather than added a second time.
        assertEquals(4, hints.getHints().size());
    }

    @Test
    public void categoryHeadersGroupTheHints() throws Exception {
        SearchTextField search = Gui.onEdt(() -> new SearchTextField("Find"));
        SearchTextFieldHint.Category files = new SearchTextFieldHint.Category("Files", 1);
        SearchTextFieldIntelliHints hints = Gui.onEdt(() -> new SearchTextFieldIntelliHints(search,
                new ArrayList<>(List.of(new SearchTextFieldHint("notes.txt", files), new SearchTextFieldHint("new")))));
        fFrame = Gui.show(search.getComponent());
        // Headers are turned on before typing, so the popup is built with them.
        Gui.onEdt(hints::showCategoryHeaders);
        Gui.focus(search.getTextComponent());
        Gui.type(search.getTextComponent(), "n");
        assertEquals(Arrays.asList("header", "new", "header", "notes.txt"), shownHints());

        // A down key skips the header rows.
        Gui.press(search.getTextComponent(), KeyEvent.VK_DOWN);
        Gui.press(search.getTextComponent(), KeyEvent.VK_DOWN);
        Gui.press(search.getTextComponent(), KeyEvent.VK_ENTER);
        assertEquals("notes.txt", search.getSearchText());

        // The chosen hint came back as a recent search; removing the Files category leaves it.
        hints.removeAllHintsInCategory(files);
        // The chosen "notes.txt" was added as an uncategorized recent hint ahead of "new", so it
        // outlives removing the Files category.
        assertEquals(List.of("notes.txt", "new"), SearchTextFieldHint.createStrings(hints.getHints()));
    }

    @Test
    public void pageUpOverTheTopHeaderSelectsTheFirstHint() throws Exception {
        SearchTextField search = Gui.onEdt(() -> new SearchTextField("Find"));
        SearchTextFieldIntelliHints hints = Gui.onEdt(() -> new SearchTextFieldIntelliHints(search,
                SearchTextFieldHint.createHints(Arrays.asList("new", "next"))));
        fFrame = Gui.show(search.getComponent());
        Gui.onEdt(hints::showCategoryHeaders);
        Gui.focus(search.getTextComponent());
        Gui.type(search.getTextComponent(), "n");
        // One header sits above the two uncategorized hints.
        assertEquals(Arrays.asList("header", "new", "next"), shownHints());

        // Nothing lies above the header, so the selection goes to the first hint below it.
        Gui.press(search.getTextComponent(), KeyEvent.VK_PAGE_UP);
        Gui.press(search.getTextComponent(), KeyEvent.VK_ENTER);
        assertEquals("new", search.getSearchText());
    }
}
