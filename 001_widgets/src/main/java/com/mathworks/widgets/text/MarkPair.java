package com.mathworks.widgets.text;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.InvalidMarkException;
import org.netbeans.editor.MarkFactory;

/**
 * A range of a document in which the draw layer of the given name is active: a mark at its start
 * that turns the layer on and one at its end that turns it off. The marks move with the text.
 */
public class MarkPair {
    private final String fLayerName;
    private final BaseDocument fDoc;
    private MarkFactory.DrawMark fStart;
    private MarkFactory.DrawMark fEnd;

    public MarkPair(String layerName, EditorUI editorUI, BaseDocument doc) {
        fLayerName = layerName;
        fDoc = doc;
    }

    public String getLayerName() {
        return fLayerName;
    }

    public int getStartOffset() throws InvalidMarkException {
        return valid(fStart).getOffset();
    }

    public int getEndOffset() throws InvalidMarkException {
        return valid(fEnd).getOffset();
    }

    /** Keeps the layer on past the end, for a range that the next one continues. */
    public void setEndMarkActive() throws InvalidMarkException {
        valid(fEnd).setActivateLayer(true);
    }

    /** Puts the range at the offsets, and repaints the editor's text. */
    public void moveAndRepaint(EditorUI editorUI, int startOffset, int endOffset)
            throws InvalidMarkException, BadLocationException {
        remove();
        fStart = new MarkFactory.DrawMark(fLayerName, fDoc, startOffset);
        fEnd = new MarkFactory.DrawMark(fLayerName, fDoc, endOffset);
        fEnd.setActivateLayer(false);
        fStart.insert();
        fEnd.insert();
        if (editorUI.getComponent() != null) {
            editorUI.getComponent().repaint();
        }
    }

    /** Takes the range out of the document. */
    public void remove() {
        if (fStart != null) {
            fStart.remove();
            fEnd.remove();
            fStart = null;
            fEnd = null;
        }
    }

    private static MarkFactory.DrawMark valid(MarkFactory.DrawMark mark) throws InvalidMarkException {
        if (mark == null) {
            throw new InvalidMarkException("The range is not in the document");
        }
        return mark;
    }
}
