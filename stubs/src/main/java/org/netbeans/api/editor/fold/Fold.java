/* Stand-in for the old editor library's code folding API (org.netbeans.api.editor.fold): only the members this program calls. */
package org.netbeans.api.editor.fold;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Position;

/**
 * A region of a document that can be collapsed; its offsets move with the text. Folds nest: each
 * has the folds inside it as children, in the order of their offsets.
 */
public final class Fold {
    final FoldType fType;
    final String fDescription;
    final Position fStart;
    final Position fEnd;
    final Object fOwner;
    boolean fCollapsed;
    Fold fParent;
    final List<Fold> fChildren = new ArrayList<Fold>();

    Fold(FoldType type, String description, boolean collapsed, Position start, Position end, Object owner) {
        fType = type;
        fDescription = description;
        fCollapsed = collapsed;
        fStart = start;
        fEnd = end;
        fOwner = owner;
    }

    public FoldType getType() {
        return fType;
    }

    public String getDescription() {
        return fDescription;
    }

    public int getStartOffset() {
        return fStart.getOffset();
    }

    public int getEndOffset() {
        return fEnd.getOffset();
    }

    public boolean isCollapsed() {
        return fCollapsed;
    }

    public Fold getParent() {
        return fParent;
    }

    public int getFoldCount() {
        return fChildren.size();
    }

    public Fold getFold(int index) {
        return fChildren.get(index);
    }

    public String toString() {
        return fType + " <" + getStartOffset() + "," + getEndOffset() + ">" + (fCollapsed ? " collapsed" : "");
    }
}
