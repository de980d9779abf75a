/*
 * Checks M code folds in a full SyntaxTextPane: the folds built from the parse tree, their
 * response to fold preferences and to edits, saving and restoring their collapsed state, and
 * clicks on the fold side bar. Each pane is built on the event thread from a temporary ".m" file
 * after the kit initializers are registered. Folds are read by walking the fold hierarchy under
 * its lock. Fold updates run after a delay, so tests wait three times that delay and flush the
 * event queue before reading folds again.
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.Gui;
import com.mathworks.widgets.STPStateManagerImpl;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.KitHost;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.fold.MWCodeFoldingSideBar;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** M folds from the parse tree of the text, kept up to date, and their collapsed state saved and restored. */
public class MFoldManagerTest {
    /** A loop, then a local function with help; offsets: the loop 0-20, the function 28-56, its help 39-52. */
    private static final String TEXT = "while a\n  b = 1;\nend\nx = 2;\nfunction f\n% help\n% more\nend\n";
    /**
     * Each fold starts at the end of its first line: "while a" is 7 characters, "function f" at 28
     * ends at 38, and "% help" at 39 ends at 45.
     */
    private static final List<String> FOLDS = List.of("while 7-20", "function 38-56", "help-comments 45-52");

    private static SyntaxTextPane pane(File file) throws Exception {
        // Initializers are registered before the pane exists, so its kit picks up the M settings.
        KitHost.registerInitializers();
        return Gui.onEdt(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            pane.read(file);
            return pane;
        });
    }

    private static File mFile() throws Exception {
        // The ".m" suffix is kept so the file is read as M code.
        File file = File.createTempFile("loops", ".m");
        Files.write(file.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Each fold, nested ones after the fold that holds them, as type, start, end and collapsed. */
    private static List<String> folds(SyntaxTextPane pane) throws Exception {
        return Gui.onEdt(() -> {
            FoldHierarchy h = FoldHierarchy.get(pane);
            List<String> out = new ArrayList<>();
            // The hierarchy is locked while it is walked, so its folds are read as one consistent
            // set.
            h.lock();
            try {
                add(h.getRootFold(), out);
            } finally {
                h.unlock();
            }
            return out;
        });
    }

    private static void add(Fold parent, List<String> out) {
        for (int i = 0; i < parent.getFoldCount(); i++) {
            Fold f = parent.getFold(i);
            // Prints the fold type, its start and end offsets, and " collapsed" only when
            // collapsed.
            out.add(f.getType() + " " + f.getStartOffset() + "-" + f.getEndOffset() + (f.isCollapsed() ? " collapsed" : ""));
            add(f, out);
        }
    }

    @Test
    public void foldsFollowTheTreeTheFoldPreferencesAndTheEdits() throws Exception {
        SyntaxTextPane pane = pane(mFile());
        assertEquals(FOLDS, folds(pane));

        String enabled = MFoldType.WHILE.getFoldEnabledPrefKey();
        Prefs.setBooleanPref(enabled, false);
        // Flushing the event queue lets the preference change reach the fold manager before the
        // folds are read.
        Gui.flush();
        // subList(1, 3) is the function fold and its help fold, with the loop's fold gone.
        assertEquals(FOLDS.subList(1, 3), folds(pane));
        Prefs.setBooleanPref(enabled, true);
        Gui.flush();
        assertEquals(FOLDS, folds(pane));

        // The loop becomes an if, whose folds are off: its fold goes, the function's move up.
        Gui.onEdt(() -> {
            // Replacing the 7 characters "while a" with the 4 of "if a" shifts later offsets by 3,
            // so 38-56 becomes 35-53 and 45-52 becomes 42-49.
            pane.replace(0, 7, "if a");
            return null;
        });
        // Waits three times the update delay so the delayed update from the edit has run before
        // the flush.
        Thread.sleep(MFoldManagerFactory.DEFAULT_UPDATE_DELAY * 3);
        Gui.flush();
        assertEquals(List.of("function 35-53", "help-comments 42-49"), folds(pane));

        // A fold type turned off while folding as a whole is off: the next edit's update drops its folds.
        String help = MFoldType.HELP_COMMENT.getFoldEnabledPrefKey();
        // The order matters: help folds are turned off only while folding as a whole is off, and
        // the removal shows up through the update started by the later insert.
        Prefs.setBooleanPref("Editorcode-folding-enable", false);
        Prefs.setBooleanPref(help, false);
        Prefs.setBooleanPref("Editorcode-folding-enable", true);
        Gui.onEdt(() -> {
            pane.insert(pane.getDocument().getLength(), " ");
            return null;
        });
        Thread.sleep(MFoldManagerFactory.DEFAULT_UPDATE_DELAY * 3);
        Gui.flush();
        List<String> after = folds(pane);
        // The preference is restored before the assertion, so a failure does not leave help folds
        // off for other tests.
        Prefs.setBooleanPref(help, true);
        assertEquals(List.of("function 35-53"), after);
    }

    @Test
    public void aFileOpensWithTheFoldsCollapsedAsItsStateWasSaved() throws Exception {
        File file = mFile();
        // Builds a saved state by hand: one collapsed while fold from 7 to 20, loaded for the
        // file's absolute path before the pane opens.
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element state = xml.createElement("State");
        Element codeFolds = xml.createElement("CodeFolds");
        Element fold = xml.createElement("Fold");
        fold.setAttribute("type", "while");
        fold.setAttribute("start", "7");
        fold.setAttribute("end", "20");
        fold.setAttribute("collapsed", "true");
        codeFolds.appendChild(fold);
        state.appendChild(codeFolds);
        STPStateManagerImpl.getInstance().loadState(file.getAbsolutePath(), state);

        SyntaxTextPane pane = pane(file);
        assertEquals(List.of("while 7-20 collapsed", "function 38-56", "help-comments 45-52"), folds(pane));

        Gui.onEdt(() -> {
            FoldHierarchy h = FoldHierarchy.get(pane);
            // Fold 1 of the root is the function fold, the second top-level fold.
            h.collapse(h.getRootFold().getFold(1));
        });
        Element saved = xml.createElement("State");
        STPStateManagerImpl.getInstance().saveState(pane, saved);
        NodeList folds = ((Element) saved.getElementsByTagName("CodeFolds").item(0)).getElementsByTagName("Fold");
        List<String> savedFolds = new ArrayList<>();
        for (int i = 0; i < folds.getLength(); i++) {
            Element f = (Element) folds.item(i);
            savedFolds.add(f.getAttribute("type") + " " + f.getAttribute("start") + " " + f.getAttribute("collapsed"));
        }
        // containsAll checks only these two entries, whatever else is saved and in whatever order.
        assertTrue(savedFolds.toString(), savedFolds.containsAll(List.of("while 7 true", "function 38 true")));

        // Reopened with that state, both folds start collapsed.
        SyntaxTextPane again = pane(file);
        assertEquals(List.of("while 7-20 collapsed", "function 38-56 collapsed", "help-comments 45-52"), folds(again));
    }

    /** The y of the row that shows the line, or of the row that hides it. */
    private static int rowY(SyntaxTextPane pane, int line) throws Exception {
        // modelToView of the line's start gives the top of the row that shows it; for a hidden
        // line it is the row of the collapsed fold.
        return Gui.onEdt(() -> pane.modelToView(pane.getLineStart(line)).y);
    }

    @Test
    public void aClickOnAFoldsMarkInTheSideBarHidesItsRowsAndAnotherShowsThem() throws Exception {
        SyntaxTextPane pane = pane(mFile());
        Gui.show(SyntaxTextPane.getDisplayComponent(pane));
        Gui.flush();
        MWCodeFoldingSideBar bar = Gui.onEdt(() -> ((MWEditorUI) pane.getEditorUI()).getFoldSideBar());
        int height = Gui.onEdt(() -> pane.getPreferredSize().height);
        int top = rowY(pane, 0);
        int row = rowY(pane, 1) - top;
        // The click is at x 5, halfway down the first row, where the while fold's mark is.
        Runnable click = () -> bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_CLICKED, 0, 0, 5, top + row / 2, 1, false));

        Gui.onEdt(click);
        assertEquals(List.of("while 7-20 collapsed", "function 38-56", "help-comments 45-52"), folds(pane));
        // Collapsing the loop hides its two inner rows, "  b = 1;" and "end", so the preferred
        // height drops by two rows.
        assertEquals(height - 2 * row, (int) Gui.onEdt(() -> pane.getPreferredSize().height));
        assertEquals(top + row, rowY(pane, 3));
        assertEquals(top, rowY(pane, 2));
        // A point halfway down the second row maps to offset 21 (8 + 9 + 4 characters), the start
        // of "x = 2;", which now shows on that row.
        assertEquals(21, (int) Gui.onEdt(() -> pane.viewToModel2D(new java.awt.Point(0, top + row * 3 / 2))));

        Gui.onEdt(click);
        assertEquals(FOLDS, folds(pane));
        assertEquals(height, (int) Gui.onEdt(() -> pane.getPreferredSize().height));
        assertEquals(top + 3 * row, rowY(pane, 3));
    }
}
