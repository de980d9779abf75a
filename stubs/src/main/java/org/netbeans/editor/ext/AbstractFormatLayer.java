/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

/** A named format layer; subclasses make the FormatSupport they work through. */
public abstract class AbstractFormatLayer implements FormatLayer {
    private final String fName;

    public AbstractFormatLayer(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    protected FormatSupport createFormatSupport(FormatWriter fw) {
        return new FormatSupport(fw);
    }
}
