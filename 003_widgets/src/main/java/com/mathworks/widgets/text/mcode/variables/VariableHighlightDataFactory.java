package com.mathworks.widgets.text.mcode.variables;

import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;

/** Creates the variable highlight data of an M document. */
public final class VariableHighlightDataFactory {
    private VariableHighlightDataFactory() {
    }

    public static VariableHighlightData createVariableHighlightData(Document document) {
        return new VariableHighlightData((BaseDocument) document);
    }
}
