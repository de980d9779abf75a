/* Stand-in for the old editor library's code folding SPI (org.netbeans.spi.editor.fold): only the members this program calls. */
package org.netbeans.spi.editor.fold;

import org.netbeans.api.editor.fold.FoldHierarchy;

/** Changes of the folds that the listeners hear of together, when committed. */
public final class FoldHierarchyTransaction {
    private final FoldHierarchy fHierarchy;
    boolean fChanged;

    FoldHierarchyTransaction(FoldHierarchy hierarchy) {
        fHierarchy = hierarchy;
    }

    public void commit() {
        if (fChanged) {
            fChanged = false;
            fHierarchy.fireChanged();
        }
    }
}
