package com.mathworks.widgets.text.layer;

import com.mathworks.matlab.api.editor.EditorMessage;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;

/** An editor layer's message about a range of a document; the range moves with the text. */
public class DefaultEditorMessage implements EditorMessage {
    private final String fMessage;
    private final BaseDocument fDocument;
    private final Position fStart;
    private final Position fEnd;
    private final Color fColor;

    /**
     * @param error whether the message reports an error; messages are shown alike, so it is not kept
     */
    public DefaultEditorMessage(String message, int start, int end, BaseDocument document, Color color, boolean error) {
        fMessage = message;
        fDocument = document;
        fColor = color;
        try {
            fStart = document.createPosition(start);
            fEnd = document.createPosition(end);
        } catch (BadLocationException e) {
            throw new IllegalArgumentException("The message's range is not in the document", e);
        }
    }

    public String getMessage() {
        return fMessage;
    }

    public int getStartPosition() {
        return fStart.getOffset();
    }

    public int getEndPosition() {
        return fEnd.getOffset();
    }

    public int getLineNumber() {
        return fDocument.getDefaultRootElement().getElementIndex(fStart.getOffset());
    }

    public Color getColor() {
        return fColor;
    }
}
