package com.mathworks.widgets.text;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtFormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * Format support of block indenting: a line takes the indent of the nearest line above it that
 * is not white (the first line of a document, none).
 */
public class BlockFormatSupport extends ExtFormatSupport {
    private final TokenContextPath fTokenContextPath;

    public BlockFormatSupport(FormatWriter formatWriter, TokenContextPath tokenContextPath) {
        super(formatWriter);
        fTokenContextPath = tokenContextPath;
    }

    public TokenContextPath getTokenContextPath() {
        return fTokenContextPath;
    }

    /** Gives the position's line the indent of the nearest non-white line above it. */
    public void indentLine(FormatTokenPosition pos) {
        changeLineIndent(pos, indentAbove(findLineStart(pos)));
    }

    private int indentAbove(FormatTokenPosition lineStart) {
        FormatTokenPosition start = getFormatStartPosition();
        FormatTokenPosition line = lineStart;
        while (!line.equals(start)) {
            line = findLineStart(getPreviousPosition(line));
            int indent = getLineIndent(line, false);
            if (indent != -1) {
                return indent;
            }
        }
        // Above the lines being formatted, the document's own lines count.
        BaseDocument doc = (BaseDocument) getFormatWriter().getDocument();
        try {
            for (int row = Utilities.getLineOffset(doc, getFormatWriter().getAreaStart()) - 1; row >= 0; row--) {
                int indent = Utilities.getRowIndent(doc, Utilities.getRowStartFromLineOffset(doc, row));
                if (indent != -1) {
                    return indent;
                }
            }
        } catch (BadLocationException e) {
            // the area lies in the document
        }
        return 0;
    }
}
