package com.mathworks.widgets.text.fold;

import javax.swing.text.Position;

/**
 * Where a fold of a document starts and ends, and whether it is to be collapsed; the positions
 * move with the text.
 */
public class FoldInfo {
    private final Position fStart;
    private final Position fEnd;
    private boolean fCollapsed;

    public FoldInfo(Position start, Position end) {
        fStart = start;
        fEnd = end;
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

    public void setCollapsed(boolean collapsed) {
        fCollapsed = collapsed;
    }
}
