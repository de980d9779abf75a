package com.mathworks.widgets;

import com.mathworks.widgets.text.STPInterface;

import org.w3c.dom.Node;

/**
 * Keeps a part of the state of the files shown in syntax text panes (such as which code folds are
 * collapsed), by file name, and saves it to and loads it from XML state nodes.
 */
public interface StateManager {
    /** Takes the state of the file from the node; a null node means the file has none saved. */
    void loadState(String fullyResolvedFilename, Node state);

    /** Writes the state of the pane's file into the node and returns the node. */
    Node saveState(STPInterface pane, Node state);

    /** Takes the state of the pane's file from the pane as it is now. */
    void updateState(STPInterface pane);

    /** The pane is done with; the state of its file is kept as it is now. */
    void cleanup(STPInterface pane);

    /** Forgets the state of the file. */
    void clearState(String fullyResolvedFilename);
}
