package com.mathworks.widgets.text;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.InvalidMarkException;

/**
 * The ranges of a text pane in which draw layers are active, each a pair of marks that move with
 * the text, and all dropped at once.
 */
public class LayerMarkList {
    private final STPBaseInterface fPane;
    private final List<MarkPair> fMarks = new ArrayList<MarkPair>();

    public LayerMarkList(STPBaseInterface pane) {
        fPane = pane;
    }

    /** Activates the layer of that name on the length of text from the start offset. */
    public void addMark(String layerName, int start, int length) {
        MarkPair mark = new MarkPair(layerName, fPane.getEditorUI(), (BaseDocument) fPane.getDocument());
        try {
            mark.moveAndRepaint(fPane.getEditorUI(), start, start + length);
            fMarks.add(mark);
        } catch (BadLocationException e) {
            // the range is no longer in the text: nothing to mark
        } catch (InvalidMarkException e) {
            // a new pair holds no marks that could be invalid
        }
    }

    public void clear() {
        for (MarkPair mark : fMarks) {
            mark.remove();
        }
        fMarks.clear();
        if (fPane.getEditorUI().getComponent() != null) {
            fPane.getEditorUI().getComponent().repaint();
        }
    }

    public boolean isEmpty() {
        return fMarks.isEmpty();
    }

    /** Whether the selection (or the caret, when nothing is selected) lies within one range. */
    public boolean textSelectionWithinAMark() {
        for (MarkPair mark : fMarks) {
            try {
                if (mark.getStartOffset() <= fPane.getSelectionStart() && fPane.getSelectionEnd() <= mark.getEndOffset()) {
                    return true;
                }
            } catch (InvalidMarkException e) {
                // a removed pair is no longer in the list
            }
        }
        return false;
    }
}
