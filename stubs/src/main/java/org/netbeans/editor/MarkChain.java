/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

/** The marks of one layer in a document; the layer of the same name finds them when drawn. */
public class MarkChain {
    protected final BaseDocument doc;
    protected final String layerName;
    private final List<MarkFactory.DrawMark> fMarks = new ArrayList<>();

    public MarkChain(BaseDocument doc, String layerName) {
        this.doc = doc;
        this.layerName = layerName;
        doc.fChains.put(layerName, this);
    }

    public void addMark(int pos) throws BadLocationException {
        fMarks.add(new MarkFactory.DrawMark(layerName, doc, pos));
    }

    public void removeAllMarks() {
        fMarks.clear();
    }

    /** The mark at the offset, or null. */
    public MarkFactory.DrawMark getMarkAt(int offset) {
        for (MarkFactory.DrawMark m : fMarks) {
            if (m.getOffset() == offset) {
                return m;
            }
        }
        return null;
    }

    public int getMarkCount() {
        return fMarks.size();
    }
}
