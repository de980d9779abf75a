package com.mathworks.widgets.text.matlab;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtSyntaxSupport;

/** Tokens at a place of a document of an M-family language. */
public final class MatlabTokenUtils {
    private MatlabTokenUtils() {
    }

    /** The id of the token at the offset; there must be one. */
    public static TokenID getTokenID(BaseDocument doc, int offset) throws BadLocationException {
        TokenID id = ((ExtSyntaxSupport) doc.getSyntaxSupport()).getTokenID(offset);
        if (id == null) {
            throw new BadLocationException("There is no token at the specified position.", offset);
        }
        return id;
    }

    /** The token at the offset, linked to the others of the document, or null. */
    public static TokenItem getToken(BaseDocument doc, int offset) throws BadLocationException {
        return ((ExtSyntaxSupport) doc.getSyntaxSupport()).getTokenChain(offset, Utilities.getRowEnd(doc, offset));
    }
}
