/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import javax.swing.text.BadLocationException;

/** Processes a document's text in batches; a non-negative result stops the processing. */
public interface TextBatchProcessor {
    int processTextBatch(BaseDocument doc, int startPos, int endPos, boolean lastBatch)
            throws BadLocationException;
}
