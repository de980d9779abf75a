/* Stand-in for the host's check box tree: only the members this program calls. */
package com.mathworks.mwswing.checkboxtree;

import javax.swing.tree.DefaultMutableTreeNode;

/** A tree node with a check box. */
public class DefaultCheckBoxNode extends DefaultMutableTreeNode implements Selectable {
    private SelectionState fSelectionState;

    public DefaultCheckBoxNode(Object userObject, boolean allowsChildren, SelectionState selectionState) {
        super(userObject, allowsChildren);
        fSelectionState = selectionState;
    }

    public SelectionState getSelectionState() {
        return fSelectionState;
    }

    public void setSelectionState(SelectionState state) {
        fSelectionState = state;
    }
}
