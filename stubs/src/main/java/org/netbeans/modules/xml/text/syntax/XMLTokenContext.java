/* Stand-in for the XML text module (org.netbeans.modules.xml.text): only the members this program calls. */
package org.netbeans.modules.xml.text.syntax;

import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;

/** The XML token context under the name of this package. */
public final class XMLTokenContext {
    public static final XMLDefaultTokenContext context = XMLDefaultTokenContext.context;

    private XMLTokenContext() {
    }
}
