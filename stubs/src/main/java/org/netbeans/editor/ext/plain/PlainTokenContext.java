/* Stand-in for the old editor library's plain text support (org.netbeans.editor.ext.plain): only the members this program calls. */
package org.netbeans.editor.ext.plain;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/** The tokens of plain text: text, and the line ends between. */
public class PlainTokenContext extends TokenContext {
    public static final BaseTokenID TEXT = new BaseTokenID("text", 1);
    public static final BaseTokenID EOL = new BaseTokenID("EOL", 2);

    public static final PlainTokenContext context = new PlainTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private PlainTokenContext() {
        super("");
        addTokenID(TEXT);
        addTokenID(EOL);
    }
}
