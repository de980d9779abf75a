/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.text;

import java.io.Reader;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** Reads the text of a document, from its start, as it stands when read. */
public class DocumentReader extends Reader {
    private final Document fDocument;
    private int fPos;

    public DocumentReader(Document document) {
        fDocument = document;
    }

    public int read(char[] buf, int off, int len) {
        int n = Math.min(len, fDocument.getLength() - fPos);
        if (n <= 0) {
            return len == 0 ? 0 : -1;
        }
        try {
            fDocument.getText(fPos, n).getChars(0, n, buf, off);
        } catch (BadLocationException e) {
            return -1;
        }
        fPos += n;
        return n;
    }

    public void close() {
    }
}
