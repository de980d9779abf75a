package com.mathworks.widgets.text.fold;

/** Whether a fold of a file, known by its type name and its offsets, is collapsed. */
public class FoldState {
    private final String fTypeName;
    private final int fStartOffset;
    private final int fEndOffset;
    private final boolean fCollapsed;

    public FoldState(String typeName, int startOffset, int endOffset, boolean collapsed) {
        fTypeName = typeName;
        fStartOffset = startOffset;
        fEndOffset = endOffset;
        fCollapsed = collapsed;
    }

    public String getTypeName() {
        return fTypeName;
    }

    public int getStartOffset() {
        return fStartOffset;
    }

    public int getEndOffset() {
        return fEndOffset;
    }

    public boolean isCollapsed() {
        return fCollapsed;
    }
}
