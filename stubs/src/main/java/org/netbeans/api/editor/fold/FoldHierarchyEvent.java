/* Stand-in for the old editor library's code folding API (org.netbeans.api.editor.fold): only the members this program calls. */
package org.netbeans.api.editor.fold;

import java.util.EventObject;

/** A change of a fold hierarchy, which is its source. */
public class FoldHierarchyEvent extends EventObject {
    public FoldHierarchyEvent(FoldHierarchy source) {
        super(source);
    }
}
