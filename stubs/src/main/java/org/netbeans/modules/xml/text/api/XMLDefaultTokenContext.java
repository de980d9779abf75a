/* Stand-in for the XML text module (org.netbeans.modules.xml.text): only the members this program calls. */
package org.netbeans.modules.xml.text.api;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/** The tokens of XML text: content, markup and the white space between the parts of a tag. */
public class XMLDefaultTokenContext extends TokenContext {
    public static final BaseTokenID TEXT = new BaseTokenID("text", 1);
    public static final BaseTokenID WS = new BaseTokenID("ws", 2);
    public static final BaseTokenID ERROR = new BaseTokenID("error", 3);
    public static final BaseTokenID TAG = new BaseTokenID("tag", 4);
    public static final BaseTokenID ARGUMENT = new BaseTokenID("attribute", 5);
    public static final BaseTokenID OPERATOR = new BaseTokenID("operator", 6);
    public static final BaseTokenID VALUE = new BaseTokenID("value", 7);
    public static final BaseTokenID BLOCK_COMMENT = new BaseTokenID("comment", 8);
    public static final BaseTokenID DECLARATION = new BaseTokenID("doctype", 10);
    public static final BaseTokenID CHARACTER = new BaseTokenID("ref", 11);
    public static final BaseTokenID PI_START = new BaseTokenID("pi-start", 13);
    public static final BaseTokenID PI_TARGET = new BaseTokenID("pi-target", 14);
    public static final BaseTokenID PI_CONTENT = new BaseTokenID("pi-content", 15);
    public static final BaseTokenID PI_END = new BaseTokenID("pi-end", 16);
    public static final BaseTokenID CDATA_SECTION = new BaseTokenID("cdata-section", 17);

    public static final XMLDefaultTokenContext context = new XMLDefaultTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private XMLDefaultTokenContext() {
        super("xml-");
        try {
            addDeclaredTokenIDs();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
