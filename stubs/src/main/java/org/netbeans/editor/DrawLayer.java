/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/**
 * Changes the look of text while it is painted or printed. For each fragment the painter asks
 * isActive (the layer may then set the offset at which its activity next changes, where the
 * fragment is cut) and, when active, lets it updateContext.
 */
public interface DrawLayer {
    String getName();

    boolean extendsEOL();

    boolean extendsEmptyLine();

    int getNextActivityChangeOffset();

    void setNextActivityChangeOffset(int offset);

    void init(DrawContext ctx);

    /** mark: this layer's mark at the start of the fragment's line, or null. */
    boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark);

    void updateContext(DrawContext ctx);

    abstract class AbstractLayer implements DrawLayer {
        private final String fName;
        private int fNextActivityChangeOffset = Integer.MAX_VALUE;

        public AbstractLayer(String name) {
            fName = name;
        }

        public String getName() {
            return fName;
        }

        public boolean extendsEOL() {
            return false;
        }

        public boolean extendsEmptyLine() {
            return false;
        }

        public int getNextActivityChangeOffset() {
            return fNextActivityChangeOffset;
        }

        public void setNextActivityChangeOffset(int offset) {
            fNextActivityChangeOffset = offset;
        }

        public void init(DrawContext ctx) {
            fNextActivityChangeOffset = Integer.MAX_VALUE;
        }

        public String toString() {
            return "Layer " + fName;
        }
    }
}
