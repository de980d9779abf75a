/* Stand-in for the old editor library's code folding SPI (org.netbeans.spi.editor.fold): only the members this program calls. */
package org.netbeans.spi.editor.fold;

import javax.swing.event.DocumentEvent;

import org.netbeans.api.editor.fold.Fold;

/** Makes and keeps the folds of one kind for a document, through its fold operation. */
public interface FoldManager {
    void init(FoldOperation operation);

    void initFolds(FoldHierarchyTransaction transaction);

    void insertUpdate(DocumentEvent evt, FoldHierarchyTransaction transaction);

    void removeUpdate(DocumentEvent evt, FoldHierarchyTransaction transaction);

    void changedUpdate(DocumentEvent evt, FoldHierarchyTransaction transaction);

    /** The fold became empty through a removal and has left the hierarchy. */
    void removeEmptyNotify(Fold emptyFold);

    void removeDamagedNotify(Fold damagedFold);

    void expandNotify(Fold expandedFold);

    void release();
}
