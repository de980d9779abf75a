package com.mathworks.widgets.text.print;

import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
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
 * fonts and colors, as many to a page as the page's printable height holds. As the print settings
 * say, each page starts with a header (the document's title and the page number, in the header
 * font, over a line unless the border is none), and lines wider than the page wrap.
 */
public class TextPrintable implements Printable {
    /** Lines handed out per request to the document. */
    private static final int BATCH = 50;

    private final PrintableTextDocument fDocument;
    private final int fStart;
    private final int fEnd;
    private final Object fTitle;
    private List<AttributedCharacterIterator> fLines;
    private List<TextLayout> fRows;
    private float fRowsWidth;

    public TextPrintable(Document doc, int start, int end, Frame parent) {
        this(doc, start, end, parent, null);
    }

    public TextPrintable(Document doc, int start, int end, Frame parent, DocPrintJob printJob) {
        fDocument = (PrintableTextDocument) doc;
        fStart = start;
        fEnd = end;
        fTitle = doc.getProperty(Document.TitleProperty);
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

    /** The printed rows: each line, or each piece of it that fits the width when wrapping. */
    private List<TextLayout> rows(FontRenderContext frc, float width) {
        if (fRows == null || fRowsWidth != width) {
            fRows = new ArrayList<TextLayout>();
            fRowsWidth = width;
            for (AttributedCharacterIterator line : lines()) {
                if (line.getEndIndex() == line.getBeginIndex()) {
                    fRows.add(new TextLayout(" ", font(line), frc));
                    continue;
                }
                LineBreakMeasurer measurer = new LineBreakMeasurer(line, frc);
                while (measurer.getPosition() < line.getEndIndex()) {
                    fRows.add(measurer.nextLayout(width));
                }
            }
        }
        return fRows;
    }

    private static float height(TextLayout row) {
        return row.getAscent() + row.getDescent() + row.getLeading();
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        Graphics2D g = (Graphics2D) graphics;
        PrintSettings settings = PrintSettings.getInstance();
        float x = (float) pageFormat.getImageableX();
        float width = (float) pageFormat.getImageableWidth();
        float top = (float) pageFormat.getImageableY();
        float bottom = top + (float) pageFormat.getImageableHeight();
        FontMetrics header = null;
        if ((settings.getPrintOptions() & EditorPrefsAccessor.PRINT_HEADER) != 0) {
            header = g.getFontMetrics(settings.getHeaderFont() != null ? settings.getHeaderFont() : new Font(Font.MONOSPACED, Font.PLAIN, 10));
            top += header.getHeight() * 3 / 2;
        }
        List<TextLayout> rows = rows(g.getFontRenderContext(), settings.isWrap() ? width : Float.MAX_VALUE);
        int first = 0;
        // Pages are laid out from the start each time, since the row heights may differ.
        for (int page = 0; page < pageIndex; page++) {
            float y = top;
            while (first < rows.size() && (y + height(rows.get(first)) <= bottom || y == top)) {
                y += height(rows.get(first++));
            }
        }
        if (first >= rows.size() && !(pageIndex == 0 && rows.isEmpty())) {
            return NO_SUCH_PAGE;
        }
        g.setColor(Color.black);
        if (header != null) {
            float base = top - header.getHeight() * 3 / 2 + header.getAscent();
            String number = String.valueOf(pageIndex + 1);
            g.setFont(header.getFont());
            g.drawString(fTitle == null ? "" : fTitle.toString(), x, base);
            g.drawString(number, x + width - header.stringWidth(number), base);
            if ((settings.getPrintOptions() & EditorPrefsAccessor.BORDER_MASK) != EditorPrefsAccessor.PRINT_BORDER_NONE) {
                g.drawLine((int) x, (int) (base + header.getDescent()), (int) (x + width), (int) (base + header.getDescent()));
            }
        }
        float y = top;
        for (int i = first; i < rows.size() && (y + height(rows.get(i)) <= bottom || y == top); i++) {
            rows.get(i).draw(g, x, y + rows.get(i).getAscent());
            y += height(rows.get(i));
        }
        return PAGE_EXISTS;
    }
}
