/* Stand-in for the old editor library's code folding API (org.netbeans.api.editor.fold): only the members this program calls. */
package org.netbeans.api.editor.fold;

import java.util.EventListener;

/** Told when folds come, go, collapse or expand. */
public interface FoldHierarchyListener extends EventListener {
    void foldHierarchyChanged(FoldHierarchyEvent evt);
}
