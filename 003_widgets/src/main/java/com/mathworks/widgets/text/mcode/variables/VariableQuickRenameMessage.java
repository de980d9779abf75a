package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.widgets.text.layer.DefaultEditorMessage;

import java.awt.Color;

import org.netbeans.editor.BaseDocument;

/** The message shown at a variable while its instances are renamed as it is typed. */
public class VariableQuickRenameMessage extends DefaultEditorMessage {
    public VariableQuickRenameMessage(String message, int start, int end, BaseDocument document, Color color) {
        super(message, start, end, document, color, false);
    }
}
