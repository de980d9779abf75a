/* Stand-in for the XML text module (org.netbeans.modules.xml.text): only the members this program calls. */
package org.netbeans.modules.xml.text.syntax;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.ext.ExtSyntaxSupport;

/** Token services of an XML document, through its kit's lexer. */
public class XMLSyntaxSupport extends ExtSyntaxSupport {
    public XMLSyntaxSupport(BaseDocument doc) {
        super(doc);
    }
}
