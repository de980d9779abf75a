/* Stand-in for the old editor library's code folding API (org.netbeans.api.editor.fold): only the members this program calls. */
package org.netbeans.api.editor.fold;

/** Operations on all the folds of a hierarchy. */
public final class FoldUtilities {
    private FoldUtilities() {
    }

    public static void collapseAll(FoldHierarchy hierarchy) {
        hierarchy.setAllCollapsed(hierarchy.getRootFold(), true);
    }

    public static void expandAll(FoldHierarchy hierarchy) {
        hierarchy.setAllCollapsed(hierarchy.getRootFold(), false);
    }
}
