package com.mathworks.widgets.text;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.MarkChain;

/** The marks of one draw layer in a document, which can all be dropped at once. */
public class ClearableMarkChain extends MarkChain {
    public ClearableMarkChain(BaseDocument doc, String layerName) {
        super(doc, layerName);
    }

    public void clearAll() {
        removeAllMarks();
    }
}
