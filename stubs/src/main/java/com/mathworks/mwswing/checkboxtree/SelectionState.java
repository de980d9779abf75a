/* Stand-in for the host's check box tree: only the members this program calls. */
package com.mathworks.mwswing.checkboxtree;

/** Whether a node's check box is ticked. */
public enum SelectionState {
    SELECTED,
    NOT_SELECTED
}
