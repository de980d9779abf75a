/* Stand-in for the C/C++ editor module (org.netbeans.modules.cnd.editor): only the members this program calls. */
package org.netbeans.modules.cnd.editor.cplusplus;

import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/** The tokens of C and C++ text; keywords and errors are colored by their categories. */
public class CCTokenContext extends TokenContext {
    public static final BaseTokenCategory KEYWORDS = new BaseTokenCategory("keywords", 1);
    public static final BaseTokenCategory ERRORS = new BaseTokenCategory("errors", 2);

    public static final BaseTokenID LINE_COMMENT = new BaseTokenID("line-comment", 3);
    public static final BaseTokenID BLOCK_COMMENT = new BaseTokenID("block-comment", 4);
    public static final BaseTokenID STRING_LITERAL = new BaseTokenID("string-literal", 5);
    public static final BaseTokenID CHAR_LITERAL = new BaseTokenID("char-literal", 6);
    public static final BaseTokenID CPP = new BaseTokenID("preprocessor", 7);
    /**
     * This stub marks every C or C++ keyword with the one KEYWORD token, unlike the module's own
     * token context, which gives each keyword a token ID of its own in the keywords category.
     */
    public static final BaseTokenID KEYWORD = new BaseTokenID("keyword", 8, KEYWORDS);
    public static final BaseTokenID INCOMPLETE_STRING_LITERAL = new BaseTokenID("incomplete-string-literal", 9, ERRORS);
    public static final BaseTokenID INCOMPLETE_CHAR_LITERAL = new BaseTokenID("incomplete-char-literal", 10, ERRORS);
    public static final BaseTokenID INVALID_CHAR = new BaseTokenID("invalid-char", 11, ERRORS);
    public static final BaseTokenID WHITESPACE = new BaseTokenID("whitespace", 12);
    public static final BaseTokenID IDENTIFIER = new BaseTokenID("identifier", 13);
    public static final BaseTokenID NUMBER = new BaseTokenID("number", 14);
    public static final BaseTokenID OPERATOR = new BaseTokenID("operator", 15);

    public static final CCTokenContext context = new CCTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private CCTokenContext() {
        super("cc-");
        try {
            addDeclaredTokenIDs();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
