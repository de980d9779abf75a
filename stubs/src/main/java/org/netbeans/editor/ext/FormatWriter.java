/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.plain.PlainSyntax;

/**
 * Holds a copy of the document's text up to the end of the whole lines being formatted, which the
 * format layers change through their FormatSupport; the text before those lines is their context.
 * Its tokens come from the document's kit lexer, and end with the formatted lines. When the
 * layers are done the changed text goes back into the document.
 */
public final class FormatWriter {
    private final BaseDocument fDoc;
    private final ExtFormatter fFormatter;
    private final int fAreaStart;
    private final int fAreaEnd;
    private final boolean fIndentOnly;
    private final PlainDocument fText = new PlainDocument();
    private TokenItem fTokens;
    private String fTokensFor;

    FormatWriter(ExtFormatter formatter, BaseDocument doc, int startOffset, int endOffset, boolean indentOnly)
            throws BadLocationException {
        fFormatter = formatter;
        fDoc = doc;
        fAreaStart = Utilities.getRowStart(doc, startOffset);
        fAreaEnd = Utilities.getRowEnd(doc, Math.max(startOffset, endOffset));
        fIndentOnly = indentOnly;
        fText.insertString(0, doc.getText(0, fAreaEnd), null);
    }

    public Document getDocument() {
        return fDoc;
    }

    /** The formatter whose layers work on this writer. */
    public ExtFormatter getFormatter() {
        return fFormatter;
    }

    public boolean isIndentOnly() {
        return fIndentOnly;
    }

    /** Document offset where the lines being formatted start. */
    public int getAreaStart() {
        return fAreaStart;
    }

    String text() {
        try {
            return fText.getText(0, fText.getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    int length() {
        return fText.getLength();
    }

    FormatTokenPosition position(int index, Position.Bias bias) {
        try {
            return new FormatTokenPosition(this, fText.createPosition(Math.max(0, Math.min(index, length()))), bias);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    void replace(int index, int length, String text) {
        try {
            fText.replace(index, length, text, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The token holding the index, or null at the end. */
    TokenItem tokenAt(int index) {
        String text = text();
        if (!text.equals(fTokensFor)) {
            // A kit without a lexer formats its text as plain text.
            Syntax syntax = BaseKit.getKit(fDoc.getKitClass()).createSyntax(fDoc);
            fTokens = SyntaxSupport.tokenize(syntax != null ? syntax : new PlainSyntax(), text.toCharArray(), 0);
            fTokensFor = text;
        }
        for (TokenItem t = fTokens; t != null; t = t.getNext()) {
            if (index < t.getOffset() + t.getImage().length()) {
                return t;
            }
        }
        return null;
    }

    /** Puts the changed lines back into the document; returns the change of its length. */
    int close() throws BadLocationException {
        String now = fDoc.getText(0, fAreaEnd);
        String formatted = text();
        int p = 0;
        while (p < now.length() && p < formatted.length() && now.charAt(p) == formatted.charAt(p)) {
            p++;
        }
        int s = 0;
        while (s < now.length() - p && s < formatted.length() - p
                && now.charAt(now.length() - 1 - s) == formatted.charAt(formatted.length() - 1 - s)) {
            s++;
        }
        if (p + s < now.length()) {
            fDoc.remove(p, now.length() - p - s);
        }
        if (p + s < formatted.length()) {
            fDoc.insertString(p, formatted.substring(p, formatted.length() - s), null);
        }
        return formatted.length() - now.length();
    }
}
