/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

/** One pass of a formatter over the text a FormatWriter holds. */
public interface FormatLayer {
    String getName();

    void format(FormatWriter fw);
}
