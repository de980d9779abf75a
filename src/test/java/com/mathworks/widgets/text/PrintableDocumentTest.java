/*
 * Tests PrintableDocument's printing support and the TextPrintable built on it. startingPrinting
 * sets the range. Each createPrintIterators call then returns the next batch of lines as
 * attributed iterators with font, color and highlight, and returns null once the lines run out.
 * Further tests render pages to an image, make sure a failed edit does not stop a document filter
 * from getting later edits, and check how stored print-option flags are completed.
 */
package com.mathworks.widgets.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.plain.DefaultPlainKit;
import com.mathworks.widgets.text.print.TextPrintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.text.AttributedCharacterIterator;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.junit.Test;

public class PrintableDocumentTest {
    private static PrintableDocument doc(String text) throws Exception {
        KitHost.registerInitializers();
        // A document with the plain kit's settings. The initializers are registered first so those
        // settings exist.
        PrintableDocument doc = new PrintableDocument(DefaultPlainKit.class, true);
        doc.insertString(0, text, null);
        return doc;
    }

    private static String text(AttributedCharacterIterator it) {
        StringBuilder sb = new StringBuilder();
        for (char c = it.first(); c != AttributedCharacterIterator.DONE; c = it.next()) {
            sb.append(c);
        }
        return sb.toString();
    }

    @Test
    public void linesComeInBatchesWithTheirFontsAndColors() throws Exception {
        PrintableDocument doc = doc("one\ntwo\n\nfour");
        // Offset 4 is where "two" starts, so "one" is left out of the lines printed.
        doc.startingPrinting(4, doc.getLength());

        // A batch of 2 gives "two" and the empty third line.
        AttributedCharacterIterator[] first = doc.createPrintIterators(2);
        assertEquals(2, first.length);
        assertEquals("two", text(first[0]));
        assertEquals("", text(first[1]));
        first[0].first();
        assertTrue(first[0].getAttribute(TextAttribute.FONT) != null);
        assertTrue(first[0].getAttribute(TextAttribute.FOREGROUND) instanceof Color);

        // Only "four" is left, so the batch holds one line, and the next call returns null.
        AttributedCharacterIterator[] second = doc.createPrintIterators(2);
        assertEquals(1, second.length);
        assertEquals("four", text(second[0]));
        assertNull(doc.createPrintIterators(2));
    }

    @Test
    public void aPrintableRendersThePagesToAnImage() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            sb.append("line ").append(i).append('\n');
        }
        PrintableDocument doc = doc(sb.toString());
        TextPrintable printable = new TextPrintable(doc, 0, doc.getLength(), null);
        PageFormat pf = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(200, 200);
        // A 180-point square printable area. Thirty lines fill at least two pages, while page 5
        // does not exist.
        paper.setImageableArea(10, 10, 180, 180);
        pf.setPaper(paper);

        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 200, 200);
        assertEquals(Printable.PAGE_EXISTS, printable.print(g, pf, 0));
        assertEquals(Printable.PAGE_EXISTS, printable.print(g, pf, 1));
        assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, pf, 5));
        int dark = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // The low byte is the blue channel. On the white background, a value under 128
                // counts as a drawn pixel.
                if ((image.getRGB(x, y) & 0xFF) < 128) {
                    dark++;
                }
            }
        }
        assertTrue(dark > 50);
    }

    @Test
    public void highlightedLinesAreMarkedAndPrintInTheirColoring() throws Exception {
        PrintableDocument doc = doc("a\nb\nc");
        // Row indexes start at zero, so row 1 is "b".
        doc.setHighlightedLines(new int[] {1});
        doc.startingPrinting(0, doc.getLength());
        AttributedCharacterIterator[] lines = doc.createPrintIterators(3);
        lines[1].first();
        assertEquals(EditorPrefsAccessor.getHighlightingColor(), lines[1].getAttribute(TextAttribute.BACKGROUND));
        lines[0].first();
        assertFalse(EditorPrefsAccessor.getHighlightingColor().equals(lines[0].getAttribute(TextAttribute.BACKGROUND)));
    }

    @Test
    public void anEditThatFailsInTheFilterLeavesLaterEditsToTheFilter() throws Exception {
        PrintableDocument doc = doc("ab");
        doc.setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
                    throws BadLocationException {
                fb.insertString(offset, string.toUpperCase(), attr);
            }
        });
        try {
            // Offset 5 is past the end of "ab", so remove throws. The later insert must still pass
            // through the filter, which upper-cases "c".
            doc.remove(5, 1);
            fail();
        } catch (BadLocationException expected) {
        }
        doc.insertString(2, "c", null);
        assertEquals("abC", doc.getText(0, doc.getLength()));
    }

    @Test
    public void storedPrintOptionsWithoutABorderKeepTheirStylesAndFontFlags() {
        // The stored value has header style 2 and the text font but no border bits.
        // getPrintOptions adds HEADER_FONT, PRINT_DOUBLE_LINE and PRINT_PAGENUM2_STYLE to it. This
        // class has no PrefsFolder rule, so the key is removed in finally.
        Prefs.setIntegerPref("EditorPrintOptions",
                EditorPrefsAccessor.PRINT_HEADER2_STYLE | EditorPrefsAccessor.TEXT_FONT);
        try {
            assertEquals(EditorPrefsAccessor.PRINT_HEADER2_STYLE | EditorPrefsAccessor.TEXT_FONT
                    | EditorPrefsAccessor.HEADER_FONT | EditorPrefsAccessor.PRINT_DOUBLE_LINE
                    | EditorPrefsAccessor.PRINT_PAGENUM2_STYLE, EditorPrefsAccessor.getPrintOptions());
        } finally {
            Prefs.remove("EditorPrintOptions");
        }
    }
}
