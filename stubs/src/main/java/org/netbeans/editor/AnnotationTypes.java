/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** Settings of the annotations beside the text: here whether the glyph gutter shows. */
public class AnnotationTypes {
    private static final AnnotationTypes TYPES = new AnnotationTypes();

    private boolean fShowGlyphGutter = true;

    public static AnnotationTypes getTypes() {
        return TYPES;
    }

    public boolean isShowGlyphGutter() {
        return fShowGlyphGutter;
    }

    /** Whether extended components made from now on get the line number gutter. */
    public void setShowGlyphGutter(Boolean show) {
        fShowGlyphGutter = show.booleanValue();
    }
}
