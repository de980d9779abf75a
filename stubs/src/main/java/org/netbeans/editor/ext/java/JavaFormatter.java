/* Stand-in for the old editor library's Java support (org.netbeans.editor.ext.java): only the members this program calls. */
package org.netbeans.editor.ext.java;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtFormatter;

/**
 * Indents each row of Java text one shift width for each brace open at its start; a row that
 * starts with '}' closes one first; an empty row counts the braces before it only. A row that
 * starts inside a comment begun on an earlier row keeps its indent. The braces are found among
 * the tokens of the document's own lexer, so text of other languages with braces indents alike.
 * Rows are indented through changeRowIndent, and reformatting indents every row of the range.
 */
public class JavaFormatter extends ExtFormatter {
    public JavaFormatter(Class kitClass) {
        super(kitClass);
    }

    public int indentLine(Document doc, int offset) {
        BaseDocument bdoc = (BaseDocument) doc;
        try {
            int start = Utilities.getRowStart(bdoc, offset);
            int indent = getRowIndent(bdoc, start);
            if (indent >= 0) {
                changeRowIndent(bdoc, start, indent);
            }
            int nw = Utilities.getRowFirstNonWhite(bdoc, start);
            return nw == -1 ? Utilities.getRowEnd(bdoc, start) : nw;
        } catch (BadLocationException e) {
            return offset;
        }
    }

    /** The indent the row starting at the offset should have, or -1 to keep the one it has. */
    protected int getRowIndent(BaseDocument doc, int rowStart) throws BadLocationException {
        int nw = Utilities.getRowFirstNonWhite(doc, rowStart);
        char[] text = doc.getChars(0, doc.getLength());
        Syntax syntax = doc.getFreeSyntax();
        syntax.load(null, text, 0, text.length, true, -1);
        int depth = 0;
        for (TokenID id; (id = syntax.nextToken()) != null; ) {
            int off = syntax.getTokenOffset();
            // A brace is a token of its own; strings and comments are longer.
            char brace = syntax.getTokenLength() == 1 ? text[off] : 0;
            if (off + syntax.getTokenLength() > (nw == -1 ? rowStart : nw)) {
                if (nw == -1) {
                    return Math.max(0, depth) * getShiftWidth();
                } else if (off < rowStart) {
                    return -1;
                }
                return Math.max(0, brace == '}' ? depth - 1 : depth) * getShiftWidth();
            }
            depth += brace == '{' ? 1 : brace == '}' ? -1 : 0;
        }
        return Math.max(0, depth) * getShiftWidth();
    }
}
