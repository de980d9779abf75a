/* Stand-in for the old editor library's code folding API (org.netbeans.api.editor.fold): only the members this program calls. */
package org.netbeans.api.editor.fold;

/** The kind of a fold, known by its description. */
public class FoldType {
    private final String fDescription;

    public FoldType(String description) {
        fDescription = description;
    }

    public String toString() {
        return fDescription;
    }
}
