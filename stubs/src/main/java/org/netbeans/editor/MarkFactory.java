/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

/** Marks: positions in a document that move with its text. */
public class MarkFactory {
    private MarkFactory() {
    }

    /** A mark that tells the layer of its name where to be active. */
    public static class DrawMark {
        private final String fLayerName;
        private final Position fPos;

        public DrawMark(String layerName, BaseDocument doc, int offset) throws BadLocationException {
            fLayerName = layerName;
            fPos = doc.createPosition(offset);
        }

        public String getLayerName() {
            return fLayerName;
        }

        public int getOffset() {
            return fPos.getOffset();
        }
    }
}
