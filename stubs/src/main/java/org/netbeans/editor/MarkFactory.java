/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

/** Marks: positions in a document that move with its text. */
public class MarkFactory {
    private MarkFactory() {
    }

    /**
     * A mark that tells the layer of its name where to be active. Marks of a chain mark whole
     * lines; a mark inserted by itself holds from its offset to the layer's next such mark, and
     * turns the layer on or off there as its activateLayer says.
     */
    public static class DrawMark {
        private final String fLayerName;
        private final BaseDocument fDoc;
        private final Position fPos;
        private boolean fActivateLayer = true;

        public DrawMark(String layerName, BaseDocument doc, int offset) throws BadLocationException {
            fLayerName = layerName;
            fDoc = doc;
            fPos = doc.createPosition(offset);
        }

        public boolean getActivateLayer() {
            return fActivateLayer;
        }

        public void setActivateLayer(boolean activateLayer) {
            fActivateLayer = activateLayer;
        }

        /** Puts the mark in its document, where its layer meets it while drawing. */
        public void insert() {
            fDoc.drawMarks(fLayerName).add(this);
        }

        public void remove() {
            fDoc.drawMarks(fLayerName).remove(this);
        }

        public String getLayerName() {
            return fLayerName;
        }

        public int getOffset() {
            return fPos.getOffset();
        }
    }
}
