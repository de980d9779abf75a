/* Stand-in for the old editor library's code folding SPI (org.netbeans.spi.editor.fold): only the members this program calls. */
package org.netbeans.spi.editor.fold;

import javax.swing.text.BadLocationException;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldType;

/** What a fold manager may do to its hierarchy: add and remove its folds, in transactions. */
public final class FoldOperation {
    private final FoldHierarchy fHierarchy;
    private final FoldManager fManager;

    /** Made by the hierarchy for each of its managers. */
    public FoldOperation(FoldHierarchy hierarchy, FoldManager manager) {
        fHierarchy = hierarchy;
        fManager = manager;
    }

    public FoldHierarchy getHierarchy() {
        return fHierarchy;
    }

    public FoldManager getManager() {
        return fManager;
    }

    public FoldHierarchyTransaction openTransaction() {
        return new FoldHierarchyTransaction(fHierarchy);
    }

    /** Whether a fold may span the offsets, its guarded start and end parts included. */
    public static boolean isBoundsValid(int startOffset, int endOffset, int startGuardedLength, int endGuardedLength) {
        return startOffset <= endOffset && startGuardedLength >= 0 && endGuardedLength >= 0
            && startOffset + startGuardedLength <= endOffset - endGuardedLength;
    }

    public Fold addToHierarchy(FoldType type, String description, boolean collapsed, int startOffset, int endOffset,
                               int startGuardedLength, int endGuardedLength, Object extraInfo,
                               FoldHierarchyTransaction transaction) throws BadLocationException {
        Fold fold = fHierarchy.addFold(this, type, description, collapsed, startOffset, endOffset);
        transaction.fChanged = true;
        return fold;
    }

    public void removeFromHierarchy(Fold fold, FoldHierarchyTransaction transaction) {
        fHierarchy.removeFold(fold);
        transaction.fChanged = true;
    }
}
