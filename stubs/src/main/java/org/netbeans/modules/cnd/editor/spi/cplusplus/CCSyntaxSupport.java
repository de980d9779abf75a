/* Stand-in for the C/C++ editor module (org.netbeans.modules.cnd.editor): only the members this program calls. */
package org.netbeans.modules.cnd.editor.spi.cplusplus;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.ext.ExtSyntaxSupport;

/** Token services of a C/C++ document, through its kit's lexer. */
public class CCSyntaxSupport extends ExtSyntaxSupport {
    public CCSyntaxSupport(BaseDocument doc) {
        super(doc);
    }
}
