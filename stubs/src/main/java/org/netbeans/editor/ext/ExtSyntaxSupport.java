/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Finder;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.TokenProcessor;

/** Token chains and block matching over a document. */
public class ExtSyntaxSupport extends SyntaxSupport {
    public ExtSyntaxSupport(BaseDocument doc) {
        super(doc);
    }

    /** The id of the token at the offset, or null. */
    public TokenID getTokenID(int offset) throws BadLocationException {
        TokenItem t = getTokenChain(offset, Math.min(getDocument().getLength(), offset + 1));
        return t == null ? null : t.getTokenID();
    }

    /** Tokens that block matching skips; none here. */
    public TokenID[] getBracketSkipTokens() {
        return new TokenID[0];
    }

    /**
     * Offsets of the bracket matching the one at the offset, or null; unless simpleSearch, the
     * brackets inside the bracket skip tokens do not count.
     */
    public int[] findMatchingBlock(int offset, boolean simpleSearch) throws BadLocationException {
        BracketFinder finder = getMatchingBracketFinder(getDocument().getChars(offset, 1)[0]);
        if (finder == null) {
            return null;
        }
        int start = finder.isForward() ? offset : offset + 1;
        int limit = finder.isForward() ? getDocument().getLength() : 0;
        int pos = simpleSearch ? getDocument().find(finder, start, limit)
                : findOutsideBlocks(finder, start, limit, getTokenBlocks(start, limit, getBracketSkipTokens()));
        return pos < 0 ? null : new int[] {pos, pos + 1};
    }

    /** A finder for the bracket matching the given one, or null when the character is none. */
    public BracketFinder getMatchingBracketFinder(char bracket) {
        int i = BracketFinder.BRACKETS.indexOf(bracket);
        return i < 0 ? null : new BracketFinder(bracket, BracketFinder.BRACKETS.charAt(i ^ 1));
    }

    /**
     * Where the finder stops from startPos towards limitPos (backwards when limitPos is below it),
     * passing over the characters inside the blocks (pairs of start and end offsets); -1 when it
     * does not stop. The finder keeps its count from an earlier range of the same search.
     */
    public int findOutsideBlocks(Finder finder, int startPos, int limitPos, int[] blocks) throws BadLocationException {
        boolean forward = limitPos >= startPos;
        int from = forward ? startPos : limitPos;
        char[] text = getDocument().getChars(from, Math.abs(limitPos - startPos));
        for (int n = 0; n < text.length; n++) {
            int pos = forward ? startPos + n : startPos - 1 - n;
            boolean inBlock = false;
            for (int b = 0; b + 1 < blocks.length && !inBlock; b += 2) {
                inBlock = pos >= blocks[b] && pos < blocks[b + 1];
            }
            if (!inBlock && finder.isFound(text[pos - from])) {
                return pos;
            }
        }
        return -1;
    }

    /** Finds the bracket matching the first one it is given, counting the nested pairs between. */
    public static class BracketFinder implements Finder {
        static final String BRACKETS = "()[]{}";
        private final char fBracket;
        private final char fMatch;
        private int fDepth;

        BracketFinder(char bracket, char match) {
            fBracket = bracket;
            fMatch = match;
        }

        /** True for an opening bracket, whose match lies after it. */
        public boolean isForward() {
            return BRACKETS.indexOf(fBracket) % 2 == 0;
        }

        public void reset() {
            fDepth = 0;
        }

        public boolean isFound(char ch) {
            if (ch == fBracket) {
                fDepth++;
            } else if (ch == fMatch) {
                fDepth--;
                return fDepth == 0;
            }
            return false;
        }
    }

    /** Keeps the id of the first token it is given. */
    public static class FirstTokenTP implements TokenProcessor {
        private TokenID fTokenID;

        public FirstTokenTP(SyntaxSupport support) {
        }

        public TokenID getTokenID() {
            return fTokenID;
        }

        public boolean token(TokenID tokenID, TokenContextPath tokenContextPath, int tokenBufferOffset, int tokenLength) {
            fTokenID = tokenID;
            return false;
        }

        public int eot(int offset) {
            return 0;
        }

        public void nextBuffer(char[] buffer, int offset, int len, int startPos, int preScan, boolean lastBuffer) {
        }
    }
}
