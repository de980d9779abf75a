/*
 * An undoable document event for the NetBeans editor that carries an optional attribute set and
 * decides when consecutive edits may fold into one undo step. canMerge always merges when either
 * event carries a MergeAttributeSet. Otherwise it merges only same-type inserts or removes of
 * single non-newline characters or whitespace runs that touch each other. replaceEdit unwraps
 * FilterUndoableEdit wrappers before the superclass sees them.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.undo.FilterUndoableEdit;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.undo.UndoableEdit;

import org.netbeans.editor.Analyzer;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseDocumentEvent;

public class MWDocumentEvent extends BaseDocumentEvent {

    private AttributeSet fAttributes;

    public MWDocumentEvent(BaseDocument doc, int offset, int length, DocumentEvent.EventType type) {
        super(doc, offset, length, type);
    }

    public void setAttributeSet(AttributeSet attributes) { fAttributes = attributes; }

    public AttributeSet getAttributeSet() { return fAttributes; }

    @Override
    public boolean canMerge(BaseDocumentEvent prev) {
        // A MergeAttributeSet on either this event or the previous one forces a merge, regardless
        // of type, text or position.
        if (getAttributeSet() instanceof MergeAttributeSet || (prev instanceof MWDocumentEvent &&
                (((MWDocumentEvent) prev).getAttributeSet() instanceof MergeAttributeSet))) {
            return true;
        } else if ((getType() == DocumentEvent.EventType.INSERT && prev.getType() == DocumentEvent.EventType.INSERT) ||
                (getType() == DocumentEvent.EventType.REMOVE && prev.getType() == DocumentEvent.EventType.REMOVE)) {

            // Merge only single non-newline characters or runs of whitespace
            String text = getText();
            String prevText = prev.getText();

            // Both events must qualify. Typing "a" then "b" qualifies, but pasting "foo" (length
            // 3, not whitespace) or inserting a lone "\n" does not.
            if (((this.getLength() == 1 && !text.equals("\n")) || (this.getLength() > 1 && Analyzer.isSpace(text)))
                    && ((prev.getLength() == 1 && !prevText.equals("\n"))
                    || (prev.getLength() > 1 && Analyzer.isSpace(prevText)))) {
                // For inserts, e.g. prev at 5 with length 1 and this at 6. For removes,
                // backspacing (prev at 6 with length 1, this at 5) or forward-deleting at the same
                // offset.
                if ((this.getType() == DocumentEvent.EventType.INSERT && prev.getOffset() +
                        prev.getLength() == this.getOffset()) || (this.getType() ==
                        DocumentEvent.EventType.REMOVE && (prev.getOffset() - prev.getLength() ==
                        this.getOffset() || prev.getOffset() == this.getOffset()))) {
                    return true;
                }
            }
        }

        return false;
    }
    
    @Override
    public boolean replaceEdit(UndoableEdit anEdit) {
        // The superclass compares against the unwrapped delegate, not against the wrapper.
        if (anEdit instanceof FilterUndoableEdit) {
            final UndoableEdit delegateEdit = ((FilterUndoableEdit) anEdit).getDelegate();
            final boolean wasReplaced = super.replaceEdit(delegateEdit);

            // If the inherited previous reference now holds the bare delegate, it is set back to
            // the wrapper so the filter is kept.
            if (previous != null && previous.equals(delegateEdit)) {
                previous = anEdit;
            }
            return wasReplaced;
        } else {
            return super.replaceEdit(anEdit);
        }
    }
}
