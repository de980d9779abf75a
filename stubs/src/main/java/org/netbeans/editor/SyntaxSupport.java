/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/** Token services of a document, through its kit's lexer. */
public class SyntaxSupport {
    private final BaseDocument fDoc;

    public SyntaxSupport(BaseDocument doc) {
        fDoc = doc;
        doc.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                documentModified(e);
            }

            public void removeUpdate(DocumentEvent e) {
                documentModified(e);
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    public final BaseDocument getDocument() {
        return fDoc;
    }

    /** Called on every insert and removal. */
    protected void documentModified(DocumentEvent evt) {
    }

    /**
     * Sends the tokens between the offsets to the processor; the buffer offsets it gets are
     * document offsets. Returns what the processor's eot returns.
     */
    public int tokenizeText(TokenProcessor tp, int startOffset, int endOffset, boolean sendLastBuffer)
            throws BadLocationException {
        char[] text = fDoc.getChars(0, fDoc.getLength());
        tp.nextBuffer(text, startOffset, endOffset - startOffset, 0, 0, sendLastBuffer);
        for (DrawEngine.Tok t : DrawEngine.lex(fDoc, startOffset, endOffset)) {
            if (!tp.token(t.id, t.path, t.offset, t.length)) {
                break;
            }
        }
        return tp.eot(endOffset);
    }

    /** The first token that ends after startOffset, linked to the others, or null. */
    public TokenItem getTokenChain(int startOffset, int endOffset) throws BadLocationException {
        for (DrawEngine.Tok t : DrawEngine.lex(fDoc, 0, fDoc.getLength())) {
            if (t.offset + t.length > startOffset && t.offset < Math.max(endOffset, startOffset + 1)) {
                return t;
            }
        }
        return null;
    }

    /**
     * The tokens the lexer finds in the text, linked, with offsets from base; null for empty
     * text or no lexer.
     */
    public static TokenItem tokenize(Syntax syntax, char[] text, int base) {
        if (syntax == null || text.length == 0) {
            return null;
        }
        java.util.List<DrawEngine.Tok> all = new ArrayList<>();
        syntax.load(null, text, 0, text.length, true, -1);
        for (TokenID id; (id = syntax.nextToken()) != null; ) {
            int off = syntax.getTokenOffset();
            int len = syntax.getTokenLength();
            all.add(new DrawEngine.Tok(id, syntax.getTokenContextPath(), base + off, len, new String(text, off, len), all));
        }
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Pairs of start and end offsets of the runs of tokens of the given ids in the range (whose
     * ends may come in either order).
     */
    public int[] getTokenBlocks(int startPos, int endPos, TokenID[] tokenIDs) throws BadLocationException {
        List<Integer> blocks = new ArrayList<>();
        for (DrawEngine.Tok t : DrawEngine.lex(fDoc, Math.min(startPos, endPos), Math.max(startPos, endPos))) {
            for (TokenID id : tokenIDs) {
                if (id == t.id) {
                    int end = t.offset + t.length;
                    int n = blocks.size();
                    if (n > 0 && blocks.get(n - 1) == t.offset) {
                        blocks.set(n - 1, end);
                    } else {
                        blocks.add(t.offset);
                        blocks.add(end);
                    }
                    break;
                }
            }
        }
        int[] out = new int[blocks.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = blocks.get(i);
        }
        return out;
    }
}
