/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.List;

/**
 * Set as the document property of its class, it hears of the tokens of the rows each change of a
 * BaseDocument relexes: start, then each token, then end.
 */
public abstract class SyntaxUpdateTokens {
    public abstract void syntaxUpdateStart();

    public abstract List syntaxUpdateEnd();

    public abstract void syntaxUpdateToken(TokenID id, TokenContextPath contextPath, int offset, int length);

    /** A token that a listener heard of, as it keeps it. */
    public static class TokenInfo {
        private final SyntaxUpdateTokens fOwner;
        private final TokenID fID;
        private final TokenContextPath fContextPath;
        private final int fOffset;
        private final int fLength;

        public TokenInfo(SyntaxUpdateTokens owner, TokenID id, TokenContextPath contextPath, int offset, int length) {
            fOwner = owner;
            fID = id;
            fContextPath = contextPath;
            fOffset = offset;
            fLength = length;
        }

        public String toString() {
            return fID + "[" + fOffset + "," + fLength + "] of " + fOwner + " in " + fContextPath;
        }
    }
}
