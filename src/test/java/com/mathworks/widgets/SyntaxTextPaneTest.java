package com.mathworks.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.KitHost;
import com.mathworks.widgets.text.PaintedRuns;
import com.mathworks.widgets.text.mcode.DefaultMKit;
import com.mathworks.widgets.text.xml.DefaultXMLKit;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JDialog;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.GlyphGutter;

public class SyntaxTextPaneTest {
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

        pane.insert(pane.getLineEndNoEOL(1) - 4, "!");
        pane.write(xml);
        assertArrayEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<a>caf\u00e9!</a>\n"
            .getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(xml.toPath()));

        File m = File.createTempFile("code", ".m");
        Files.write(m.toPath(), "x = 1; % note\n".getBytes(StandardCharsets.UTF_8));
        Gui.onEdt(() -> {
            pane.read(m);
            return null;
        });
        assertTrue(pane.getEditorKit() instanceof DefaultMKit);
        List<Object> runs = PaintedRuns.of((BaseDocument) pane.getDocument());
        assertEquals(EditorPrefsAccessor.getCommentColor(false), runs.get(runs.indexOf("% note") + 1));
    }

    @Test
    public void lineNumbersAndTheRightMarginFollowTheirSettings() throws Exception {
        SyntaxTextPane pane = pane();
        pane.setText("one\ntwo\n");
        Gui.show(SyntaxTextPaneBase.getDisplayComponent(pane));
        GlyphGutter gutter = Gui.onEdt(() -> Gui.find(pane.getEditorUI().getExtComponent(), GlyphGutter.class).get(0));

        Gui.onEdt(() -> pane.setShowLineNumbers(true, false));
        assertTrue(Gui.onEdt(() -> gutter.getPreferredSize().width) > 0);
        Gui.onEdt(() -> pane.setShowLineNumbers(false, false));
        assertEquals(0, (int) Gui.onEdt(() -> gutter.getPreferredSize().width));

        Gui.onEdt(() -> {
            pane.setShowRightMargin(true, false);
            pane.setRightMarginColor(Color.red, false);
            pane.setRightMarginWidth(10, false);
        });
        int x = pane.getInsets().left + 10 * pane.getFontMetrics(pane.getFont()).charWidth(' ');
        BufferedImage image = Gui.onEdt(() -> {
            BufferedImage img = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
            pane.paint(img.getGraphics());
            return img;
        });
        assertEquals(Color.red.getRGB(), image.getRGB(x, pane.getHeight() - 2));
    }

    @Test
    public void printingSendsThePagesToTheServiceChosenInThePrintDialog() throws Exception {
        // A print service with no printer behind it: the platform's PostScript stream service.
        ByteArrayOutputStream postscript = new ByteArrayOutputStream();
        PrintService stream = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
            DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(postscript);
        PrintService service = (PrintService) Proxy.newProxyInstance(PrintService.class.getClassLoader(),
            new Class[] {PrintService.class}, (proxy, method, args) -> method.getName().equals("equals")
                ? proxy == args[0] : method.invoke(stream, args));
        PrintServiceLookup.registerService(service);

        SyntaxTextPane pane = pane();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            text.append("line ").append(i).append('\n');
        }
        pane.setText(text.toString());
        Thread answer = Gui.answerDialog("Print", new AtomicReference<JDialog>());
        Gui.onEdt(() -> pane.printDocument("lines", 0, pane.getLength()));
        answer.join();
        for (int i = 0; i < 200 && !pane.isEditable(); i++) {
            Thread.sleep(50);
        }
        String out = postscript.toString("ISO-8859-1");
        assertTrue(out.contains("%%Page: 2"));
        assertTrue(pane.isEditable());
    }
}
