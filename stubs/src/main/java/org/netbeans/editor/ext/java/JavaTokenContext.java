/* Stand-in for the old editor library's Java support (org.netbeans.editor.ext.java): only the members this program calls. */
package org.netbeans.editor.ext.java;

import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/** The tokens of Java text. */
public class JavaTokenContext extends TokenContext {
    public static final BaseTokenCategory KEYWORDS = new BaseTokenCategory("keywords", 1);
    public static final BaseTokenCategory ERRORS = new BaseTokenCategory("errors", 2);

    public static final BaseTokenID LINE_COMMENT = new BaseTokenID("line-comment", 3);
    public static final BaseTokenID STRING_LITERAL = new BaseTokenID("string-literal", 4);
    public static final BaseTokenID CHAR_LITERAL = new BaseTokenID("char-literal", 5);

    public static final JavaTokenContext context = new JavaTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private JavaTokenContext() {
        super("java-");
        addTokenID(LINE_COMMENT);
        addTokenID(STRING_LITERAL);
        addTokenID(CHAR_LITERAL);
    }
}
