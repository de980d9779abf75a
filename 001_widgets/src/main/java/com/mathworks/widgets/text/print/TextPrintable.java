package com.mathworks.widgets.text.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.print.DocPrintJob;
import javax.swing.text.Document;

/**
 * Prints the text of a printable document between two offsets: its attributed lines, in their
 * fonts and colors, as many to a page as the page's printable height holds.
 */
public class TextPrintable implements Printable {
    /** Lines handed out per request to the document. */
    private static final int BATCH = 50;

    private final PrintableTextDocument fDocument;
    private final int fStart;
    private final int fEnd;
    private List<AttributedCharacterIterator> fLines;

    public TextPrintable(Document doc, int start, int end, Frame parent) {
        this(doc, start, end, parent, null);
    }

    public TextPrintable(Document doc, int start, int end, Frame parent, DocPrintJob printJob) {
        fDocument = (PrintableTextDocument) doc;
        fStart = start;
        fEnd = end;
    }

    private List<AttributedCharacterIterator> lines() {
        if (fLines == null) {
            fLines = new ArrayList<AttributedCharacterIterator>();
            fDocument.startingPrinting(fStart, fEnd);
            for (AttributedCharacterIterator[] batch; (batch = fDocument.createPrintIterators(BATCH)) != null; ) {
                fLines.addAll(Arrays.asList(batch));
            }
        }
        return fLines;
    }

    private static Font font(AttributedCharacterIterator line) {
        line.first();
        Object f = line.getAttribute(TextAttribute.FONT);
        return f instanceof Font ? (Font) f : new Font(Font.MONOSPACED, Font.PLAIN, 10);
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        List<AttributedCharacterIterator> lines = lines();
        Graphics2D g = (Graphics2D) graphics;
        double top = pageFormat.getImageableY();
        double bottom = top + pageFormat.getImageableHeight();
        int first = 0;
        // Pages are laid out from the start each time, since the line heights may differ.
        for (int page = 0; page < pageIndex; page++) {
            double y = top;
            while (first < lines.size()) {
                double h = g.getFontMetrics(font(lines.get(first))).getHeight();
                if (y + h > bottom && y > top) {
                    break;
                }
                y += h;
                first++;
            }
        }
        if (first >= lines.size() && !(pageIndex == 0 && lines.isEmpty())) {
            return NO_SUCH_PAGE;
        }
        g.setColor(Color.black);
        double y = top;
        for (int i = first; i < lines.size(); i++) {
            AttributedCharacterIterator line = lines.get(i);
            java.awt.FontMetrics fm = g.getFontMetrics(font(line));
            if (y + fm.getHeight() > bottom && y > top) {
                break;
            }
            if (line.getEndIndex() > line.getBeginIndex()) {
                line.first();
                g.drawString(line, (float) pageFormat.getImageableX(), (float) (y + fm.getAscent()));
            }
            y += fm.getHeight();
        }
        return PAGE_EXISTS;
    }
}
