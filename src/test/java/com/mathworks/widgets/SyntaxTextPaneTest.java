/*
 * Exercises SyntaxTextPane as a whole: reading and writing files in their encoding and type, the
 * line number gutter and the right margin, typing and key actions in several languages, repaints
 * after a preference change, editor UI layers, printing, the context menu, and delimiter matching.
 * pane() registers the kits' initializers and then makes a 400 by 300 pane on the event thread;
 * every test starts from it. Paint checks draw a component into an image and read pixels. Repaint
 * checks first let pending paints finish, then read the RepaintManager's dirty region for the
 * component.
 */
package com.mathworks.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.KitHost;
import com.mathworks.widgets.text.MWCaret;
import com.mathworks.widgets.text.PaintedRuns;
import com.mathworks.widgets.text.mcode.DefaultMKit;
import com.mathworks.widgets.text.mcode.MEditorUI;
import com.mathworks.widgets.text.print.PrintSettings;
import com.mathworks.widgets.text.xml.DefaultXMLKit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.RepaintManager;
import javax.swing.text.Highlighter;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayer;
import org.netbeans.editor.GlyphGutter;
import org.netbeans.editor.MarkFactory;
import org.netbeans.editor.SettingsUtil;

public class SyntaxTextPaneTest {
    /** A host's M kit whose editor UI follows the analyser preference. */
    public static class LintingMKit extends DefaultMKit {
        /**
         * Returning true makes the pane's editor UI an MEditorUI, which the layer test checks
         * before it adds a layer.
         */
        protected boolean isFollowingMLintPreference() {
            return true;
        }
    }

    /**
     * Writes the text as UTF-8 to a new temporary file; the suffix decides which kit reads it.
     */
    private static File file(String suffix, String text) throws Exception {
        File file = File.createTempFile("code", suffix);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static BufferedImage paint(JComponent c) throws Exception {
        return Gui.onEdt(() -> {
            BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            c.paint(img.getGraphics());
            return img;
        });
    }

    /** Waits until no part of the showing component is left to paint; gives the part that a change then marks. */
    private static Rectangle repainted(JComponent c, Runnable change) throws Exception {
        // Waits up to 100 times 20 ms for the dirty region to empty, so the region read afterwards
        // holds only what the change marked.
        for (int i = 0; i < 100 && !Gui.onEdt(() -> RepaintManager.currentManager(c).getDirtyRegion(c).isEmpty()); i++) {
            Thread.sleep(20);
        }
        // The change and the region read run in one task on the event thread, so no paint can
        // clear the region between them.
        return Gui.onEdt(() -> {
            change.run();
            return RepaintManager.currentManager(c).getDirtyRegion(c);
        });
    }

    private static SyntaxTextPane pane() throws Exception {
        KitHost.registerInitializers();
        return Gui.onEdt(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            pane.setSize(400, 300);
            return pane;
        });
    }

    @Test
    public void aFileIsReadInItsDeclaredEncodingColoredByItsTypeAndWrittenBackInIt() throws Exception {
        File xml = File.createTempFile("doc", ".xml");
        // The é is written as one ISO-8859-1 byte, so it reads back correctly only if the pane
        // honors the encoding named in the XML declaration.
        Files.write(xml.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<a>caf\u00e9</a>\n"
            .getBytes(StandardCharsets.ISO_8859_1));
        SyntaxTextPane pane = pane();
        Gui.onEdt(() -> {
            pane.read(xml);
            return null;
        });
        assertEquals(SyntaxTextPaneBase.XML_MIME_TYPE, pane.getContentType());
        assertTrue(pane.getEditorKit() instanceof DefaultXMLKit);
        assertEquals("<a>caf\u00e9</a>", pane.getLineTextNoEOL(1));
        assertEquals(xml.getAbsolutePath(), pane.getFilename());

        // getLineEndNoEOL(1) minus 4 falls just before "</a>", so "!" lands right after the é.
        pane.insert(pane.getLineEndNoEOL(1) - 4, "!");
        pane.write(xml);
        // Writing back must keep ISO-8859-1, byte for byte.
        assertArrayEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<a>caf\u00e9!</a>\n"
            .getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(xml.toPath()));

        File m = File.createTempFile("code", ".m");
        Files.write(m.toPath(), "x = 1; % note\n".getBytes(StandardCharsets.UTF_8));
        Gui.onEdt(() -> {
            pane.read(m);
            return null;
        });
        // Reading a .m file switches the kit, so the same pane now colors M code, and the comment
        // gets the comment color.
        assertTrue(pane.getEditorKit() instanceof DefaultMKit);
        List<Object> runs = PaintedRuns.of((BaseDocument) pane.getDocument());
        assertEquals(EditorPrefsAccessor.getCommentColor(false), runs.get(runs.indexOf("% note") + 1));
    }

    @Test
    public void lineNumbersAndTheRightMarginFollowTheirSettings() throws Exception {
        SyntaxTextPane pane = pane();
        pane.setText("one two three\ntwo\n");
        Gui.show(SyntaxTextPaneBase.getDisplayComponent(pane));
        GlyphGutter gutter = Gui.onEdt(() -> Gui.find(pane.getEditorUI().getExtComponent(), GlyphGutter.class).get(0));

        Gui.onEdt(() -> pane.setShowLineNumbers(true, false));
        // The gutter asks for width only while line numbers are on, and for zero width once they
        // are off.
        assertTrue(Gui.onEdt(() -> gutter.getPreferredSize().width) > 0);
        Gui.onEdt(() -> pane.setShowLineNumbers(false, false));
        assertEquals(0, (int) Gui.onEdt(() -> gutter.getPreferredSize().width));

        Gui.onEdt(() -> {
            pane.setShowRightMargin(true, false);
            pane.setRightMarginColor(Color.red, false);
            pane.setRightMarginWidth(10, false);
        });
        // measured in the font the text is painted in, as the caret and clicks are
        Font painted = SettingsUtil.getColoring(pane.getEditorKit().getClass(), "default", false).getFont();
        // The margin at column 10 sits at the left inset plus ten space widths. Two rows above the
        // bottom that pixel must be red, and text offset 10 must map to the same x.
        int x = pane.getInsets().left + 10 * pane.getFontMetrics(painted).charWidth(' ');
        assertEquals(Color.red.getRGB(), paint(pane).getRGB(x, pane.getHeight() - 2));
        assertEquals(x, pane.modelToView(10).x);
    }

    @Test
    public void aShorterFileRenumbersTheGutterAndATypedBracketMarksItsMatch() throws Exception {
        SyntaxTextPane pane = pane();
        // The pane starts with ten lines and the file read next has one, so the gutter's numbers
        // change throughout.
        pane.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n");
        Gui.show(SyntaxTextPaneBase.getDisplayComponent(pane));
        GlyphGutter gutter = Gui.onEdt(() -> Gui.find(pane.getEditorUI().getExtComponent(), GlyphGutter.class).get(0));
        File shorter = file(".m", "y = max(1, 2\n");
        Rectangle dirty = repainted(gutter, () -> {
            try {
                pane.read(shorter);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The whole gutter is marked dirty, not only the rows that still hold text.
        assertEquals(new Rectangle(0, 0, gutter.getWidth(), gutter.getHeight()), dirty);

        Gui.focus(pane);
        // Offset 12 is the end of "y = max(1, 2", so the typed ")" closes the "(" at offset 7.
        Gui.onEdt(() -> pane.setCaretPosition(12));
        pane.setDelimiterMatchOptionsForTyping(SyntaxTextPaneBase.DELIMITER_MATCH_BALANCE,
            SyntaxTextPaneBase.DELIMITER_MISMATCH_NONE, false);
        Gui.type(pane, ")");
        Rectangle open = pane.modelToView(7);
        // With the balance option the matched "(" is painted in the selection color.
        assertEquals(pane.getSelectionColor().getRGB(), paint(pane).getRGB(open.x + 1, open.y + 1));
    }

    @Test
    public void keysRunTheKitsActionsInEachLanguage() throws Exception {
        SyntaxTextPane pane = pane();
        Gui.show(SyntaxTextPaneBase.getDisplayComponent(pane));
        Gui.focus(pane);
        String[][] cases = {
            // Enter indents after an opening block; a typed end is indented again
            {SyntaxTextPaneBase.M_MIME_TYPE, "if x > 1", "\ny\nend", "if x > 1\n    y\nend"},
            {SyntaxTextPaneBase.C_MIME_TYPE, "int f() {", "\nx", "int f() {\n    x"},
            {SyntaxTextPaneBase.XML_MIME_TYPE, "<list>", "\nx", "<list>\n    x"},
            // the break closes the block, a typed ( gets its ), and method names are bold
            {SyntaxTextPaneBase.JAVA_MIME_TYPE, "class A {", "\nf(", "class A {\n    f()\n}"}};
        // Each case sets the language and the start text, puts the caret at its end, types the
        // keys and compares the whole text.
        for (String[] c : cases) {
            Gui.onEdt(() -> {
                pane.setContentType(c[0]);
                pane.setText(c[1]);
                pane.setCaretPosition(c[1].length());
            });
            Gui.type(pane, c[2]);
            assertEquals(c[3], pane.getText());
        }
        List<Object> runs = PaintedRuns.of((BaseDocument) pane.getDocument());
        // In the Java text, the entry two after the run "f" is its font style.
        assertEquals(Font.BOLD, runs.get(runs.indexOf("f") + 2));

        Gui.onEdt(() -> pane.setContentType(SyntaxTextPaneBase.M_MIME_TYPE));
        // Puts "disp(1)" on the clipboard in MLDataFlavor.cwPromptlessStringFlavor; Ctrl+V in the
        // M pane must paste exactly that text.
        MJClipboard.getMJClipboard().setContents(new MJTransferable("disp(1)", MLDataFlavor.cwPromptlessStringFlavor), null);
        Gui.onEdt(() -> pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
            InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED)));
        assertEquals("disp(1)", pane.getText());
    }

    @Test
    public void aColorPreferenceChangedRepaintsAnOpenPaneAtOnce() throws Exception {
        SyntaxTextPane pane = pane();
        pane.setText("x = 1;");
        Gui.show(SyntaxTextPaneBase.getDisplayComponent(pane));
        String key = ColorPrefs.MatlabColor.KEYWORD.getKey();
        Color keywords = ColorPrefs.getColorPref(key);
        try {
            // The preference change alone must mark the whole pane dirty, with no other call in
            // between.
            Rectangle dirty = repainted(pane, () -> Prefs.setColorPref(key, Color.orange));
            assertEquals(new Rectangle(0, 0, pane.getWidth(), pane.getHeight()), dirty);
        } finally {
            // Restores the keyword color, so later tests paint with the old value.
            Prefs.setColorPref(key, keywords);
        }
    }

    @Test
    public void anMKitFollowingTheAnalyserGivesItsEditorUIWhoseLayersPaintOnTheNextDocument() throws Exception {
        SyntaxTextPane pane = pane();
        Gui.onEdt(() -> {
            // The kit is registered before the read, so the .m file opens with LintingMKit and its
            // editor UI.
            pane.registerEditorKit(SyntaxTextPaneBase.M_MIME_TYPE, new LintingMKit());
            pane.read(file(".m", "a = 1;\n"));
            return null;
        });
        assertTrue(pane.getEditorUI() instanceof MEditorUI);
        // This layer is active on every mark and sets a red foreground, so any text it covers
        // paints red.
        pane.getEditorUI().addLayer(new DrawLayer.AbstractLayer("red") {
            public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark) {
                return true;
            }

            public void updateContext(DrawContext ctx) {
                ctx.setForeColor(Color.red);
            }
        }, 1);
        Gui.onEdt(() -> {
            // A second file replaces the document; the red text shows the layer still paints over
            // the new one.
            pane.read(file(".m", "b = 2;\n"));
            return null;
        });
        BufferedImage image = paint(pane);
        boolean red = false;
        for (int x = 0; x < 60; x++) {
            red |= image.getRGB(x, pane.modelToView(0).y + 8) == Color.red.getRGB();
        }
        assertTrue(red);
    }

    @Test
    public void printingSendsThePagesToTheServiceChosenInThePrintDialog() throws Exception {
        // A print service with no printer behind it: the platform's PostScript stream service.
        ByteArrayOutputStream postscript = new ByteArrayOutputStream();
        PrintService stream = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
            DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(postscript);
        // Its jobs also keep the printable they print, to be looked at.
        AtomicReference<Printable> printed = new AtomicReference<>();
        // The proxy passes every PrintService call to the stream service except two: equals, which
        // tests identity, and createPrintJob. That returns a job proxy which records the Printable
        // of each printed Doc and then passes the call to a new stream job.
        PrintService service = (PrintService) Proxy.newProxyInstance(PrintService.class.getClassLoader(),
            new Class[] {PrintService.class}, (proxy, method, args) -> method.getName().equals("equals")
                ? proxy == args[0] : !method.getName().equals("createPrintJob") ? method.invoke(stream, args)
                : Proxy.newProxyInstance(DocPrintJob.class.getClassLoader(), new Class[] {DocPrintJob.class},
                    (job, m, a) -> {
                        if (m.getName().equals("print")) {
                            printed.set((Printable) ((Doc) a[0]).getPrintData());
                        }
                        return m.invoke(stream.createPrintJob(), a);
                    }));
        // Once registered, the service is among those the print dialog can choose.
        PrintServiceLookup.registerService(service);

        SyntaxTextPane pane = pane();
        StringBuilder text = new StringBuilder();
        // 120 short lines fill more than one page; the last line of 40 words is long enough to
        // need wrapping on a narrow page.
        for (int i = 0; i < 120; i++) {
            text.append("line ").append(i).append('\n');
        }
        for (int i = 0; i < 40; i++) {
            text.append("word ");
        }
        pane.setText(text.toString());
        // A thread answers the "Print" dialog that printDocument opens; join waits for it to
        // finish.
        Thread answer = Gui.answerDialog("Print", new AtomicReference<JDialog>());
        Gui.onEdt(() -> pane.printDocument("lines", 0, pane.getLength()));
        answer.join();
        // The pane is not editable while it prints; this waits up to 200 times 50 ms for it to
        // become editable again.
        for (int i = 0; i < 200 && !pane.isEditable(); i++) {
            Thread.sleep(50);
        }
        String out = postscript.toString("ISO-8859-1");
        // A marker for page 2 shows that more than one page was printed.
        assertTrue(out.contains("%%Page: 2"));
        assertTrue(pane.isEditable());

        // On a narrow page, as the default print options say: the header's page number at the
        // right, and the long last line wrapped within the page, which it passes when not wrapped.
        BufferedImage wrapped = render(printed.get());
        // The band at 150 to 190 across and 10 to 28 down, at the right of the header, must have
        // ink.
        assertTrue(inked(wrapped, 150, 10, 190, 28));
        assertFalse(inked(wrapped, 191, 0, 220, 3000));
        // Turning wrap off changes the same Printable's output, so the long line now runs past x
        // 191.
        PrintSettings.getInstance().setWrap(false);
        assertTrue(inked(render(printed.get()), 191, 0, 220, 3000));
    }

    /**
     * Paints page 0 on paper 200 wide and 3000 high whose imageable area leaves a 10-point margin
     * on every side. The white image is 220 wide, so ink past the imageable area's right edge at
     * 190 still lands in it.
     */
    private static BufferedImage render(Printable printable) throws Exception {
        PageFormat format = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(200, 3000);
        paper.setImageableArea(10, 10, 180, 2980);
        format.setPaper(paper);
        BufferedImage page = new BufferedImage(220, 3000, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 220, 3000);
        assertEquals(Printable.PAGE_EXISTS, printable.print(g, format, 0));
        return page;
    }

    private static boolean inked(BufferedImage page, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Only the blue channel is tested; below 128 counts as ink on the white page.
                if ((page.getRGB(x, y) & 0xff) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aRightClickShowsTheContextMenuOfTheKitsPopupActionsUnlessItIsTurnedOff() throws Exception {
        SyntaxTextPane pane = pane();
        pane.setText("abc");
        Gui.show(pane);
        Gui.flush();
        // A right-button press at (10, 5) with the popup-trigger flag set to true.
        Runnable rightClick = () -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0,
            InputEvent.BUTTON3_DOWN_MASK, 10, 5, 1, true, MouseEvent.BUTTON3));

        Gui.onEdt(rightClick);
        assertTrue(Gui.onEdt(() -> pane.getContextMenu().isShowing()));
        // The menu holds the kit's three popup actions, in this order.
        assertEquals(List.of("Cut", "Copy", "Paste"), Gui.describe(pane.getContextMenu().getComponents()));
        Gui.onEdt(() -> pane.getContextMenu().setVisible(false));

        // With the menu turned off, the same press shows nothing.
        pane.setContextMenuEnabled(false, false);
        Gui.onEdt(rightClick);
        assertFalse(Gui.onEdt(() -> pane.getContextMenu().isShowing()));
    }

    /** Types the character with the kit's typing action; gives the highlights as "start-end" after it. */
    private static List<String> typeAndHighlights(SyntaxTextPane pane, String c) throws Exception {
        return Gui.onEdt(() -> {
            ((BaseKit) pane.getEditorKit()).getActionByName(BaseKit.defaultKeyTypedAction)
                .actionPerformed(new ActionEvent(pane, 0, c));
            List<String> out = new ArrayList<>();
            for (Highlighter.Highlight h : pane.getHighlighter().getHighlights()) {
                out.add(h.getStartOffset() + "-" + h.getEndOffset());
            }
            return out;
        });
    }

    @Test
    public void aTypedDelimiterShowsItsMatchOrItsMismatchAsTheOptionsSay() throws Exception {
        SyntaxTextPane pane = pane();
        pane.setText("(a");
        pane.setCaretPosition(2);
        pane.setDelimiterMatchOptionsForTyping(SyntaxTextPane.DELIMITER_MATCH_BOLD,
            SyntaxTextPane.DELIMITER_MISMATCH_STRIKETHROUGH, false);
        // Typing ")" after "(a" highlights the "(" at 0 to 1, and the caret records offset 0 as
        // the match.
        assertEquals(List.of("0-1"), typeAndHighlights(pane, ")"));
        assertEquals(0, ((MWCaret) pane.getCaret()).getMatchOffset());
        // a ")" without its "(" is marked itself
        assertEquals(List.of("3-4"), typeAndHighlights(pane, ")"));
        // The caret reports -1 when the typed delimiter has no match.
        assertEquals(-1, ((MWCaret) pane.getCaret()).getMatchOffset());

        pane.setDelimiterMatchOptionsForTyping(SyntaxTextPane.DELIMITER_MATCH_BOLD,
            SyntaxTextPane.DELIMITER_MISMATCH_NONE, false);
        // With mismatches not marked, one more unmatched ")" gets no highlight.
        assertEquals(List.of(), typeAndHighlights(pane, ")"));
    }
}
