package com.mathworks.widgets.text.java;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.java.JavaTokenContext;

/**
 * Completion of brackets and quotes as Java is typed: an opening parenthesis or bracket gets its
 * closing one, a quote its pair; typing a closing character over the completed one does not
 * double it, and backspacing an opening character takes its untouched partner with it. Enter
 * after an opening brace that lacks its closing one adds it.
 */
final class BracketCompletion {
    private static final String OPEN = "([";
    private static final String CLOSE = ")]";

    private BracketCompletion() {
    }

    /** After ch was typed at dotPos. */
    static void charInserted(BaseDocument doc, int dotPos, Caret caret, char ch) throws BadLocationException {
        int next = dotPos + 1;
        char after = next < doc.getLength() ? doc.getChars(next, 1)[0] : '\n';
        if (OPEN.indexOf(ch) >= 0 && !posWithinString(doc, dotPos) && (Character.isWhitespace(after) || CLOSE.indexOf(after) >= 0 || after == ';')) {
            doc.insertString(next, String.valueOf(CLOSE.charAt(OPEN.indexOf(ch))), null);
            caret.setDot(next);
        } else if (CLOSE.indexOf(ch) >= 0 && after == ch) {
            doc.remove(next, 1);
        }
    }

    /**
     * A quote typed at dotPos: true when it was handled here, so that the caret goes on past
     * dotPos: it types over the closing quote at dotPos, or comes with its pair.
     */
    static boolean completeQuote(BaseDocument doc, int dotPos, Caret caret, char ch) throws BadLocationException {
        if (dotPos < doc.getLength() && doc.getChars(dotPos, 1)[0] == ch && posWithinString(doc, dotPos)) {
            return true;
        }
        if (posWithinString(doc, dotPos) || dotPos > 0 && doc.getChars(dotPos - 1, 1)[0] == '\\') {
            return false;
        }
        doc.insertString(dotPos, new String(new char[] {ch, ch}), null);
        return true;
    }

    /** After ch was backspaced at dotPos: its completed partner right after goes too. */
    static void charBackspaced(BaseDocument doc, int dotPos, Caret caret, char ch) throws BadLocationException {
        int i = (OPEN + "\"'").indexOf(ch);
        if (i >= 0 && dotPos < doc.getLength() && doc.getChars(dotPos, 1)[0] == (CLOSE + "\"'").charAt(i)) {
            doc.remove(dotPos, 1);
        }
    }

    /** Whether the position lies inside a string or character literal, after its opening quote. */
    static boolean posWithinString(BaseDocument doc, int pos) {
        try {
            TokenItem t = pos > 0 ? doc.getSyntaxSupport().getTokenChain(pos - 1, pos) : null;
            if (t == null || pos <= t.getOffset()) {
                return false;
            }
            TokenID id = t.getTokenID();
            boolean literal = id == JavaTokenContext.STRING_LITERAL || id == JavaTokenContext.CHAR_LITERAL;
            return literal && pos < t.getOffset() + t.getImage().length()
                    || id == JavaTokenContext.INCOMPLETE_STRING_LITERAL || id == JavaTokenContext.INCOMPLETE_CHAR_LITERAL;
        } catch (BadLocationException e) {
            return false;
        }
    }

    /**
     * Whether a closing brace is to be added at a line break at pos: the text before pos on its
     * row ends with an opening brace, and the document has more opening braces than closing ones.
     */
    static boolean isAddRightBrace(BaseDocument doc, int pos) throws BadLocationException {
        int last = Utilities.getFirstNonWhiteBwd(doc, pos, Utilities.getRowStart(doc, pos));
        if (last < 0 || doc.getChars(last, 1)[0] != '{') {
            return false;
        }
        int depth = 0;
        for (TokenItem t = doc.getSyntaxSupport().getTokenChain(0, doc.getLength()); t != null; t = t.getNext()) {
            if (t.getTokenID() == JavaTokenContext.OPERATOR) {
                for (char c : t.getImage().toCharArray()) {
                    depth += c == '{' ? 1 : c == '}' ? -1 : 0;
                }
            }
        }
        return depth > 0;
    }

    /** Where a completed closing brace goes: the end of the row of pos. */
    static int getRowOrBlockEnd(BaseDocument doc, int pos) throws BadLocationException {
        return Utilities.getRowEnd(doc, pos);
    }
}
