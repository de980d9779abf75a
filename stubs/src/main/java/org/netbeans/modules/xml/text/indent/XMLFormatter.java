/* Stand-in for the XML text module (org.netbeans.modules.xml.text): only the members this program calls. */
package org.netbeans.modules.xml.text.indent;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.java.JavaFormatter;
import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;
import org.netbeans.modules.xml.text.syntax.XMLDefaultSyntax;

/**
 * Indents each row of XML text one shift width for each element open at its start; a row that
 * starts with an end tag closes one first. A row that starts inside a token begun on an earlier row
 * (a comment, a CDATA section, a quoted value) keeps its indent. Rows are indented as the Java
 * formatter indents them, through changeRowIndent.
 */
public class XMLFormatter extends JavaFormatter {
    public XMLFormatter(Class kitClass) {
        super(kitClass);
    }

    /** The indent the row starting at the offset should have, or -1 to keep the one it has. */
    protected int getRowIndent(BaseDocument doc, int rowStart) throws BadLocationException {
        int nw = Utilities.getRowFirstNonWhite(doc, rowStart);
        int first = nw == -1 ? rowStart : nw;
        char[] text = doc.getChars(0, doc.getLength());
        Syntax syntax = new XMLDefaultSyntax();
        syntax.load(null, text, 0, text.length, true, -1);
        int depth = 0;
        for (TokenID id; (id = syntax.nextToken()) != null; ) {
            int off = syntax.getTokenOffset();
            boolean tag = id == XMLDefaultTokenContext.TAG;
            boolean endTag = tag && text[off] == '<' && off + 1 < text.length && text[off + 1] == '/';
            if (off + syntax.getTokenLength() > first) {
                if (off < rowStart && id != XMLDefaultTokenContext.TEXT) {
                    return -1;
                }
                return Math.max(0, endTag ? depth - 1 : depth) * getShiftWidth();
            }
            if (endTag || tag && text[off] == '/') {
                depth--;
            } else if (tag && text[off] == '<') {
                depth++;
            }
        }
        return Math.max(0, depth) * getShiftWidth();
    }
}
