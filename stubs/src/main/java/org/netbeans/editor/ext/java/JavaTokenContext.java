/* Stand-in for the old editor library's Java support (org.netbeans.editor.ext.java): only the members this program calls. */
package org.netbeans.editor.ext.java;

import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/**
 * The tokens of Java text. Both forms of comment bear the one comment name the editor preferences
 * color; keywords and errors are colored by their categories.
 */
public class JavaTokenContext extends TokenContext {
    public static final BaseTokenCategory KEYWORDS = new BaseTokenCategory("keywords", 1);
    public static final BaseTokenCategory ERRORS = new BaseTokenCategory("errors", 2);

    public static final BaseTokenID LINE_COMMENT = new BaseTokenID("line-comment", 3);
    public static final BaseTokenID STRING_LITERAL = new BaseTokenID("string-literal", 4);
    public static final BaseTokenID CHAR_LITERAL = new BaseTokenID("char-literal", 5);
    public static final BaseTokenID BLOCK_COMMENT = new BaseTokenID("line-comment", 6);
    public static final BaseTokenID KEYWORD = new BaseTokenID("keyword", 7, KEYWORDS);
    public static final BaseTokenID INCOMPLETE_STRING_LITERAL = new BaseTokenID("incomplete-string-literal", 8, ERRORS);
    public static final BaseTokenID INCOMPLETE_CHAR_LITERAL = new BaseTokenID("incomplete-char-literal", 9, ERRORS);
    public static final BaseTokenID INVALID_CHAR = new BaseTokenID("invalid-char", 10, ERRORS);
    public static final BaseTokenID WHITESPACE = new BaseTokenID("whitespace", 11);
    public static final BaseTokenID IDENTIFIER = new BaseTokenID("identifier", 12);
    public static final BaseTokenID NUMBER = new BaseTokenID("number", 13);
    public static final BaseTokenID OPERATOR = new BaseTokenID("operator", 14);

    public static final JavaTokenContext context = new JavaTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private JavaTokenContext() {
        super("java-");
        try {
            addDeclaredTokenIDs();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
