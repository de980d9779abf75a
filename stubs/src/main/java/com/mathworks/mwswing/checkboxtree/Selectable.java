/* Stand-in for the host's check box tree: only the members this program calls. */
package com.mathworks.mwswing.checkboxtree;

/** A tree node that shows a check box; the tree ticks and clears it through these. */
public interface Selectable {
    SelectionState getSelectionState();

    void setSelectionState(SelectionState state);
}
