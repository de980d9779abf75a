/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import org.netbeans.editor.TokenID;

/** FormatSupport of a language, which knows its white space token. */
public class ExtFormatSupport extends FormatSupport {
    public ExtFormatSupport(FormatWriter fw) {
        super(fw);
    }

    /** The id of the language's white space tokens; none here. */
    public TokenID getWhitespaceTokenID() {
        return null;
    }
}
