package com.mathworks.widgets.prefs;

import com.mathworks.util.Predicate;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tree of {@link PrefsNode}s that a preferences dialog shows. Its listeners hear when a node
 * is turned on or off.
 */
public class PrefsModel {
    private final PrefsNode fRoot;
    private final List<PrefsModelListener> fListeners = new CopyOnWriteArrayList<PrefsModelListener>();

    /**
     * @param root the root of the tree, e.g. from {@link PrefsNode#createRootNode}; it is not shown
     */
    public PrefsModel(PrefsNode root) {
        fRoot = root;
        root.install(this);
    }

    public PrefsNode getRoot() {
        return fRoot;
    }

    public void addPrefsModelListener(PrefsModelListener listener) {
        fListeners.add(listener);
    }

    public void removePrefsModelListener(PrefsModelListener listener) {
        fListeners.remove(listener);
    }

    void fireNodeTurnedOn(PrefsNode node) {
        final PrefsModelEvent event = new PrefsModelEvent(this, node);
        for (PrefsModelListener listener : fListeners) {
            listener.nodeTurnedOn(event);
        }
    }

    void fireNodeTurnedOff(PrefsNode node) {
        final PrefsModelEvent event = new PrefsModelEvent(this, node);
        for (PrefsModelListener listener : fListeners) {
            listener.nodeTurnedOff(event);
        }
    }

    /**
     * The nodes with pending edits, root first, depth first.
     */
    public List<PrefsNode> getDirtyNodes() {
        return find(new Predicate<PrefsNode>() {
            public boolean accept(PrefsNode node) {
                return node.isDirty();
            }
        });
    }

    /**
     * The nodes that have an editor panel (the editable ones), root first, depth first.
     */
    public List<PrefsNode> getAllNodesWithComponents() {
        return find(new Predicate<PrefsNode>() {
            public boolean accept(PrefsNode node) {
                return node.isEditable();
            }
        });
    }

    private List<PrefsNode> find(Predicate<PrefsNode> predicate) {
        final List<PrefsNode> nodes = new ArrayList<PrefsNode>();
        TreeUtils.find(PrefsUtils.toTree(fRoot), new VisitStrategy<PrefsNode>(predicate), nodes);
        return nodes;
    }
}
