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
}
