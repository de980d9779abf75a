package com.mathworks.widgets.text.java;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.editor.ext.java.JavaTokenContext;

/**
 * Token services of a Java document, which JavaKit makes for it. Bracket matching passes over the
 * brackets in comments, strings and character literals.
 */
public class MWJavaSyntaxSupport extends ExtSyntaxSupport {
    private static final TokenID[] BRACKET_SKIP_TOKENS = {JavaTokenContext.LINE_COMMENT,
        JavaTokenContext.BLOCK_COMMENT, JavaTokenContext.STRING_LITERAL, JavaTokenContext.INCOMPLETE_STRING_LITERAL,
        JavaTokenContext.CHAR_LITERAL, JavaTokenContext.INCOMPLETE_CHAR_LITERAL};

    public MWJavaSyntaxSupport(BaseDocument doc) {
        super(doc);
    }

    @Override
    public TokenID[] getBracketSkipTokens() {
        return BRACKET_SKIP_TOKENS.clone();
    }

    /**
     * The offset of the bracket matching the one at the offset and the offset after it; null when
     * there is no bracket there, it stands in a comment or literal, or nothing matches it.
     */
    @Override
    public int[] findMatchingBlock(int offset, boolean simpleSearch) throws BadLocationException {
        BaseDocument doc = getDocument();
        BracketFinder finder = offset >= 0 && offset < doc.getLength()
                ? getMatchingBracketFinder(doc.getChars(offset, 1)[0]) : null;
        if (finder == null) {
            return null;
        }
        int[] skip = getTokenBlocks(0, doc.getLength(), getBracketSkipTokens());
        for (int b = 0; b + 1 < skip.length; b += 2) {
            if (offset >= skip[b] && offset < skip[b + 1]) {
                return null;
            }
        }
        int pos = finder.isForward() ? findOutsideBlocks(finder, offset, doc.getLength(), skip)
                : findOutsideBlocks(finder, offset + 1, 0, skip);
        return pos < 0 ? null : new int[]{pos, pos + 1};
    }
}
