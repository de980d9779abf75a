/* Stand-in for the old editor library's plain text support (org.netbeans.editor.ext.plain): only the members this program calls. */
package org.netbeans.editor.ext.plain;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/** Lexes plain text: each run of characters up to a line end is one TEXT token, each '\n' an EOL. */
public class PlainSyntax extends Syntax {
    private static final int IN_TEXT = 0;

    public PlainSyntax() {
        tokenContextPath = PlainTokenContext.contextPath;
    }

    protected TokenID parseToken() {
        while (offset < stopOffset) {
            char ch = buffer[offset];
            if (ch == '\n') {
                if (state == IN_TEXT) {
                    state = INIT;
                    return PlainTokenContext.TEXT;
                }
                offset++;
                return PlainTokenContext.EOL;
            }
            state = IN_TEXT;
            offset++;
        }
        if (lastBuffer && state == IN_TEXT) {
            state = INIT;
            return PlainTokenContext.TEXT;
        }
        return null;
    }
}
