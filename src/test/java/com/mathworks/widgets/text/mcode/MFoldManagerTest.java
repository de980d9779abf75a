package com.mathworks.widgets.text.mcode;

import static com.mathworks.widgets.text.mcode.NativeTree.id;
import static com.mathworks.widgets.text.mcode.NativeTree.n;
import static com.mathworks.widgets.text.mcode.NativeTree.tree;
import static org.junit.Assert.assertEquals;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.Gui;
import com.mathworks.widgets.STPStateManagerImpl;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.KitHost;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.fold.MWCodeFoldingSideBar;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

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
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseTextUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** J11 and J12: M folds from the parse tree, kept up to date, and their collapsed state saved and restored. */
public class MFoldManagerTest {
    private static final String TEXT = "while a\n  b = 1;\nend\nx = 2;\nwhile c\n  d = 1;\nend\n";

    /** The two loops of TEXT, with the given number of lines before them. */
    private static MTree loops(int shift) {
        return tree(n(NodeType.WHILE, 1 + shift).to(3 + shift, 3).left(id("a", 1 + shift))
            .then(n(NodeType.EXPR, 4 + shift), n(NodeType.WHILE, 5 + shift).to(7 + shift, 3).left(id("c", 5 + shift))));
    }

    private static SyntaxTextPane pane(File file, MTree tree) throws Exception {
        KitHost.registerInitializers();
        return Gui.onEdt(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            pane.read(file);
            MFoldHost.useTree((BaseDocument) pane.getDocument(), tree);
            return pane;
        });
    }

    private static File mFile() throws Exception {
        File file = File.createTempFile("loops", ".m");
        Files.write(file.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Each fold as type, start, end and collapsed. */
    private static List<String> folds(SyntaxTextPane pane) throws Exception {
        return Gui.onEdt(() -> {
            FoldHierarchy h = FoldHierarchy.get(pane);
            List<String> out = new ArrayList<>();
            h.lock();
            try {
                for (int i = 0; i < h.getRootFold().getFoldCount(); i++) {
                    Fold f = h.getRootFold().getFold(i);
                    out.add(f.getType() + " " + f.getStartOffset() + "-" + f.getEndOffset() + (f.isCollapsed() ? " collapsed" : ""));
                }
            } finally {
                h.unlock();
            }
            return out;
        });
    }

    @Test
    public void foldsFollowTheTreeTheFoldPreferencesAndTheEdits() throws Exception {
        SyntaxTextPane pane = pane(mFile(), loops(0));
        assertEquals(List.of("while 7-20", "while 35-48"), folds(pane));

        String enabled = MFoldType.WHILE.getFoldEnabledPrefKey();
        Prefs.setBooleanPref(enabled, false);
        Gui.flush();
        assertEquals(List.of(), folds(pane));
        Prefs.setBooleanPref(enabled, true);
        Gui.flush();
        assertEquals(List.of("while 7-20", "while 35-48"), folds(pane));

        // An edit that leaves only the second loop in the new tree: the first fold goes, the second stays.
        Gui.onEdt(() -> {
            pane.insert(0, "% c\n");
            MFoldHost.useTree((BaseDocument) pane.getDocument(),
                tree(n(NodeType.COMMENT, 1).then(n(NodeType.WHILE, 6).to(8, 3).left(id("c", 6)))));
            return null;
        });
        Thread.sleep(MFoldManagerFactory.DEFAULT_UPDATE_DELAY * 3);
        Gui.flush();
        assertEquals(List.of("while 39-52"), folds(pane));
    }

    @Test
    public void aFileOpensWithTheFoldsCollapsedAsItsStateWasSaved() throws Exception {
        File file = mFile();
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element state = xml.createElement("State");
        Element codeFolds = xml.createElement("CodeFolds");
        Element fold = xml.createElement("Fold");
        fold.setAttribute("type", "while");
        fold.setAttribute("start", "35");
        fold.setAttribute("end", "48");
        fold.setAttribute("collapsed", "true");
        codeFolds.appendChild(fold);
        state.appendChild(codeFolds);
        STPStateManagerImpl.getInstance().loadState(file.getAbsolutePath(), state);

        SyntaxTextPane pane = pane(file, loops(0));
        assertEquals(List.of("while 7-20", "while 35-48 collapsed"), folds(pane));

        Gui.onEdt(() -> {
            FoldHierarchy h = FoldHierarchy.get(pane);
            h.collapse(h.getRootFold().getFold(0));
        });
        Element saved = xml.createElement("State");
        STPStateManagerImpl.getInstance().saveState(pane, saved);
        NodeList folds = ((Element) saved.getElementsByTagName("CodeFolds").item(0)).getElementsByTagName("Fold");
        assertEquals(2, folds.getLength());
        assertEquals("true", ((Element) folds.item(0)).getAttribute("collapsed"));
        assertEquals("7", ((Element) folds.item(0)).getAttribute("start"));

        // Reopened with that state, both folds start collapsed.
        SyntaxTextPane again = pane(file, loops(0));
        assertEquals(List.of("while 7-20 collapsed", "while 35-48 collapsed"), folds(again));
    }

    /** The y of the row that shows the line, or of the row that hides it. */
    private static int rowY(SyntaxTextPane pane, int line) throws Exception {
        return Gui.onEdt(() -> pane.modelToView(pane.getLineStart(line)).y);
    }

    @Test
    public void aClickOnAFoldsMarkInTheSideBarHidesItsRowsAndAnotherShowsThem() throws Exception {
        SyntaxTextPane pane = pane(mFile(), loops(0));
        // The kit's own UI, with the M editor UI that shows the folds.
        Gui.onEdt(() -> pane.setUI(new BaseTextUI()));
        Gui.show(SyntaxTextPane.getDisplayComponent(pane));
        Gui.flush();
        MWCodeFoldingSideBar bar = Gui.onEdt(() -> ((MWEditorUI) pane.getEditorUI()).getFoldSideBar());
        int height = Gui.onEdt(() -> pane.getPreferredSize().height);
        int top = rowY(pane, 0);
        int row = rowY(pane, 1) - top;
        Runnable click = () -> bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_CLICKED, 0, 0, 5, top + row / 2, 1, false));

        Gui.onEdt(click);
        assertEquals(List.of("while 7-20 collapsed", "while 35-48"), folds(pane));
        assertEquals(height - 2 * row, (int) Gui.onEdt(() -> pane.getPreferredSize().height));
        assertEquals(top + row, rowY(pane, 3));
        assertEquals(top, rowY(pane, 2));
        assertEquals(21, (int) Gui.onEdt(() -> pane.viewToModel2D(new java.awt.Point(0, top + row * 3 / 2))));

        Gui.onEdt(click);
        assertEquals(List.of("while 7-20", "while 35-48"), folds(pane));
        assertEquals(height, (int) Gui.onEdt(() -> pane.getPreferredSize().height));
        assertEquals(top + 3 * row, rowY(pane, 3));
    }
}
