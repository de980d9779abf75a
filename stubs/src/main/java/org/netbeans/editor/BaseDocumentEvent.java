/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * A change of a BaseDocument, with the text it inserted or removed. An event that canMerge the one
 * before it takes that one in (replaceEdit), so that both undo as one step.
 */
public class BaseDocumentEvent extends AbstractDocument.DefaultDocumentEvent {
    /** The edit this one took in; undone after this one. */
    protected UndoableEdit previous;
    private final BaseDocument fDoc;
    private final int fLine;
    String fText;

    public BaseDocumentEvent(BaseDocument doc, int offset, int length, DocumentEvent.EventType type) {
        doc.super(offset, length, type);
        fDoc = doc;
        fLine = doc.getDefaultRootElement().getElementIndex(offset);
    }

    /** The line, from 0, that the change starts on. */
    public int getLine() {
        return fLine;
    }

    /** The number of line feeds in the text inserted or removed. */
    public int getLFCount() {
        int n = 0;
        for (int i = fText == null ? 0 : fText.indexOf('\n'); i >= 0; i = fText.indexOf('\n', i + 1)) {
            n++;
        }
        return n;
    }

    /** The text inserted or removed. */
    public String getText() {
        return fText;
    }

    public BaseDocument getDocument() {
        return fDoc;
    }

    /** Whether this event may take in the given previous one; none may by default. */
    public boolean canMerge(BaseDocumentEvent prev) {
        return false;
    }

    public boolean replaceEdit(UndoableEdit anEdit) {
        if (fDoc.fUndoMergeReset) {
            fDoc.fUndoMergeReset = false;
            return false;
        }
        UndoableEdit edit = fDoc.getEditDelegate(anEdit);
        if (edit instanceof BaseDocumentEvent && edit.canUndo() && canUndo()
                && ((BaseDocumentEvent) edit).getDocument() == fDoc && canMerge((BaseDocumentEvent) edit)) {
            previous = edit;
            return true;
        }
        return false;
    }

    public void undo() throws CannotUndoException {
        super.undo();
        if (previous != null) {
            previous.undo();
        }
    }

    public void redo() throws CannotRedoException {
        if (previous != null) {
            previous.redo();
        }
        super.redo();
    }
}
