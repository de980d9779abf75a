/* Stand-in for the C/C++ editor module (org.netbeans.modules.cnd.editor): only the members this program calls. */
package org.netbeans.modules.cnd.editor.cplusplus;

import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/** The tokens of C and C++ text. */
public class CCTokenContext extends TokenContext {
    public static final BaseTokenCategory KEYWORDS = new BaseTokenCategory("keywords", 1);
    public static final BaseTokenCategory ERRORS = new BaseTokenCategory("errors", 2);

    public static final BaseTokenID LINE_COMMENT = new BaseTokenID("line-comment", 3);
    public static final BaseTokenID BLOCK_COMMENT = new BaseTokenID("block-comment", 4);
    public static final BaseTokenID STRING_LITERAL = new BaseTokenID("string-literal", 5);
    public static final BaseTokenID CHAR_LITERAL = new BaseTokenID("char-literal", 6);
    public static final BaseTokenID CPP = new BaseTokenID("preprocessor", 7);

    public static final CCTokenContext context = new CCTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private CCTokenContext() {
        super("cc-");
        addTokenID(LINE_COMMENT);
        addTokenID(BLOCK_COMMENT);
        addTokenID(STRING_LITERAL);
        addTokenID(CHAR_LITERAL);
        addTokenID(CPP);
    }
}
