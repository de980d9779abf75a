/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;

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

    /** Offsets of the block matching the one at the offset; none here. */
    public int[] findMatchingBlock(int offset, boolean simpleSearch) throws BadLocationException {
        return null;
    }
}
