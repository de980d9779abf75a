/*
 * Shows a tree of preference nodes as a check-box tree, and the row the user picks decides which
 * node is active. The constructor wraps the PrefsModel root in a PrefsTreeModel of PrefsTreeNode
 * wrappers and creates a navigator that the model also holds. It then attaches listeners for color
 * preferences, node toggles, expansion and selection. Selection, expansion and the navigator's
 * show all lead to changeNode, which runs on the event thread and checks the outgoing node's
 * pending changes. Only then does it move fActiveNode, the shared pointer that the navigator
 * reports as the selected node.
 */
package com.mathworks.widgets.prefs;

import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree-based preference navigation component.
 */
public class PrefsNavigationTree extends CheckBoxTree {

    /* Immutable Properties */
    private final DefaultTreeCellRenderer fRenderer;
    private final PrefsTreeModel          fModel;
    private final AbstractPrefsNavigator  fNavigator;
    
    /**
     * Holds a single permit, taken with tryAcquire in changeNode. Inside changeNode,
     * setSelectionPath and expandPath fire the selection and expansion listeners at once, and
     * those call changeNode again. The second call finds no permit and does nothing, so it cannot
     * recurse.
     */
    private final Semaphore               fChangeLock = new Semaphore(1);

    /**
     * Null until the first successful changeNode. It is read by the navigator's getSelectedNode
     * and by both expansion handlers.
     */
    private PrefsTreeNode                 fActiveNode;                     //Active node pointer.

    /**
     * Create a new preference navigation tree.
     *
     * @param argModel The model for this tree.
     */
    public PrefsNavigationTree(final PrefsModel argModel) {    	
        // The tree model has to be built before super runs, so it cannot be stored in fModel yet;
        // fModel is set later by casting getModel() back.
        super(new PrefsTreeModel(argModel.getRoot()));

        //Add color listener.
        final ColorListener prefsListener = new ColorListener();
        // One listener serves both keys; ColorListener tells them apart by the event's pref key.
        ColorPrefs.addColorListener("ColorsText", prefsListener);
        ColorPrefs.addColorListener("ColorsBackground", prefsListener);

        //Create the navigator.
        fNavigator = new AbstractPrefsNavigator() {
            public JComponent getComponent() {
                return PrefsNavigationTree.this;
            }
            public PrefsNode getSelectedNode() {
                if (fActiveNode == null) {
                    return null;
                }
                return fActiveNode.getNode();
            }
            public void refresh() {
                // Off the event thread, the same refresh is posted to run later on it, so model
                // rebuilds and selection happen only on that thread.
                if (!SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            refresh();
                        }
                    });
                }
                else {
                    // Rebuilds every wrapper from the same PrefsNode root. Selecting row 0 then
                    // passes through the selection listener into changeNode.
                    fModel.refresh();
                    if (getRowCount() > 0) {
                        setSelectionRow(0);
                    }
                }
            }
            public void show(PrefsNode argNode) {                
                // Finds the wrapper by identity of its PrefsNode, searching down from the current
                // root.
                changeNode(getTreeNode((PrefsTreeNode) fModel.getRoot(), argNode), true);
            }
        };
        
        //Attach the navigator to the model.
        fModel = (PrefsTreeModel) getModel();
        // The model keeps the navigator so every wrapper can reach it through its getNavigator.
        fModel.setNavigator(fNavigator);

        //Set up renderer basics.
        setRootVisible(false);
        // The root is hidden, so the handles are needed to expand the top-level nodes.
        setShowsRootHandles(true);
        fRenderer = new DefaultTreeCellRenderer();

        //Set colors.
        setBackgroundColor();
        setTextColor();

        //Set up icons.
        setShowDefaultIcons(false);
        // With all three icons cleared, rows show only their label and, for toggleable nodes, the
        // check box.
        fRenderer.setLeafIcon(null);
        fRenderer.setOpenIcon(null);
        fRenderer.setClosedIcon(null);

        //Set up selection.
        fRenderer.setBorderSelectionColor(null);
        setCellRenderer(fRenderer);

        //Attach to model change events.
        argModel.addPrefsModelListener(new PrefsModelListener() {
            // Runs on a toggle. It reads the active node, fires a node-changed event for the
            // toggled node's parent, and then restores the selection.
            private void refresh(final PrefsNode argNode) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        clearSelection();
                        final PrefsNode activeNode = getNavigator().getSelectedNode();
                        fModel.refresh(argNode);
                        if (activeNode != null) {
                            getNavigator().show(activeNode);
                            // The active node is usually still fActiveNode, so show returns early
                            // in changeNode without selecting anything. This call restores the
                            // highlight that clearSelection removed.
                            setSelectionPath(getPath(getTreeNode((PrefsTreeNode) fModel.getRoot(), activeNode)));
                        }
                        revalidate();
                        repaint();
                    }
                });
            }
            public void nodeTurnedOn(PrefsModelEvent argEvent) {
                refresh(argEvent.getNode());
            }
            public void nodeTurnedOff(PrefsModelEvent argEvent) {
                refresh(argEvent.getNode());
            }
        });

        //Add expand listener, to catch expansion without necessarily catching
        //selection.
        addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent argEvent) {
                final PrefsTreeNode node = (PrefsTreeNode) argEvent.getPath().getLastPathComponent();
                // Moves activation to the expanded node unless that node is already active or
                // nothing is active yet. It also stays put when the active node is a leaf directly
                // under the expanded node. Example: with leaf C active under B, expanding B keeps
                // C active.
                if (fActiveNode != node && fActiveNode != null && (!fActiveNode.isLeaf() || fActiveNode.getParent() != node)) {
                    changeNode(node, true);
                }
            }
            public void treeCollapsed(TreeExpansionEvent argEvent) {
                final PrefsTreeNode node = (PrefsTreeNode) argEvent.getPath().getLastPathComponent();
                // Collapsing the parent of the active leaf hides that leaf, so the collapsed
                // parent becomes active. Example: with C active under B, collapsing B activates B.
                if (fActiveNode != null && fActiveNode.isLeaf() && fActiveNode.getParent() == node) {
                    changeNode(node, true);
                }
            }
        });

        //Add listener for central activation, navigating to appropriate node.
        addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent argEvent) {
                final PrefsTreeNode node = (PrefsTreeNode) argEvent.getPath().getLastPathComponent();
                // Passes false because the tree has already selected this path, and selecting it
                // again would be redundant.
                changeNode(node, false);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Posted later so focus returns to the tree after the rest of the change
                        // has been handled.
                        requestFocus();
                    }
                });
            }
        });

        //Turn on the cell viewer.
        setCellViewerEnabled(true);
    }

    /**
     * Makes argNode the active node, always on the event thread. The previous node must pass
     * validateChanges first. If it fails, the selection is put back on the previous node. Calls
     * made while another change is running are ignored.
     */
    private void changeNode(final PrefsTreeNode argNode, final boolean argSetSelectionPath) {
        //Queue up on event thread as needed.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    changeNode(argNode, argSetSelectionPath);
                }
            });
        }
        else if (fChangeLock.tryAcquire()) {
            try {
                // Activating the node that is already active does nothing; the permit is still
                // released by the finally block.
                if (fActiveNode == argNode) {
                    return;
                }

                //Validate as appropriate.
                if (fActiveNode == null || fActiveNode.getNode().validateChanges()) {
                    //Record and change nodes.
                    final PrefsTreeNode oldNode = fActiveNode;
                    // Set before setSelectionPath and expandPath, so any listener they trigger
                    // already sees the new node.
                    fActiveNode = argNode;                    //Record change.

                    //Navigate.
                    final Cursor cursor = getCursor();
                    // The previous cursor is saved so it can be put back once navigation is done.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    final TreePath target = getPath(argNode);
                    if (argSetSelectionPath) {
                        setSelectionPath(target);
                    }
                    expandPath(target);                                 //Propagate change.
                    // Reports the newly active PrefsNode through the navigator.
                    fNavigator.fireNodeDisplayed(argNode.getNode());    //Fire event.

                    //Notify editor node (as appropriate).
                    if (oldNode != fModel.getRoot()) {
                        argNode.getNode().notifyEditorDisplayed();      //Notify.
                    }
                    setCursor(cursor);
                    repaint();                                          //Because of text update.
                }
                else {
                    // Validation failed, so the tree returns to the old node. The selection event
                    // this fires reaches changeNode while the permit is held and is ignored.
                    clearSelection();
                    setSelectionPath(getPath(fActiveNode));
                }
            }
            finally {
                // Released on every path, including the early return, so later changes are not
                // locked out.
                fChangeLock.release();
            }
        }
    }

    /**
     * Depth-first search comparing PrefsNode references. It returns the first match in child
     * order, or null if nothing matches.
     */
    private static PrefsTreeNode getTreeNode(final PrefsTreeNode argRoot, final PrefsNode argNode) {
        if (argRoot.getNode() == argNode) {
            return argRoot;
        }
        for (int i = 0; i < argRoot.getChildCount(); i++) {
            final PrefsTreeNode result = getTreeNode(argRoot.getChild(i), argNode);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Walks the parent links up to the root, then pops them off the stack to get root-first order.
     * Example: for R→B→C, the pushes are C, B, R and the pops give [R, B, C]. The hidden root is
     * still included, as a JTree path requires.
     */
    private static TreePath getPath(PrefsTreeNode argNode) {
        final Stack<PrefsTreeNode> stack = new Stack<PrefsTreeNode>();
        while (argNode != null) {
            stack.push(argNode);
            argNode = (PrefsTreeNode) argNode.getParent();
        }

        final Object[] path = new Object[stack.size()];
        for (int i = 0; i < path.length; i++) {
            path[i] = stack.pop();
        }
        return new TreePath(path);
    }

    /**
     * Get the click-through navigator for this component.
     * 
     * @return This component's click-through navigator.
     */
    public PrefsNavigator getNavigator() {
        return fNavigator;
    }

    private void setBackgroundColor() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setBackgroundColor();
                }
            });
        }
        else {
            final Color backgroundColor = ColorPrefs.getBackgroundColor();
            setBackground(backgroundColor);
            // The renderer's non-selection background is set as well, so unselected rows match the
            // tree's background.
            fRenderer.setBackgroundNonSelectionColor(backgroundColor);
            repaint();
        }
    }

    private void setTextColor() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setTextColor();
                }
            });
        }
        else {
            final Color textColor = ColorPrefs.getTextColor();
            setForeground(textColor);
            // The renderer's non-selection text color is set as well, so unselected labels follow
            // the preference.
            fRenderer.setTextNonSelectionColor(textColor);
            repaint();
        }
    }

    private class ColorListener implements PrefListener {
        public void prefChanged(final PrefEvent argEvent) {
            if (argEvent.getPrefKey().equals("ColorsText")) {
                setTextColor();
            }
            else if (argEvent.getPrefKey().equals("ColorsBackground")) {
                setBackgroundColor();
            }
        }
    }

    /**
     * A snapshot of one PrefsNode and its subtree. All children are wrapped eagerly in the
     * constructor, so later structural changes to PrefsNode show only after the model's refresh
     * rebuilds the wrappers.
     */
    private static class PrefsTreeNode {

        /* Immutable Properties */
        private final PrefsNode           fNode;
        private final PrefsTreeModel      fModel;
        private final List<PrefsTreeNode> fChildren;

        /* Parent */
        private final PrefsTreeNode       fParent;

        public PrefsTreeNode(final PrefsTreeModel argModel, final PrefsTreeNode argParent, final PrefsNode argNode) {
            fNode = argNode;
            fModel = argModel;
            fChildren = new Vector<PrefsTreeNode>(argNode.getChildCount());
            for (final PrefsNode child: argNode.getChildren()) {
                // createTreeNode runs while this node is still being built. It receives this as
                // the parent, and fParent is assigned after the loop.
                fChildren.add(createTreeNode(argModel, this, child));
            }
            fParent = argParent;
        }

        protected PrefsTreeNode createTreeNode(final PrefsTreeModel argModel, final PrefsTreeNode argParent, final PrefsNode argNode) {
            // Toggleable nodes become SelectableNode, which the check-box tree can work with
            // through Selectable; all others are plain wrappers.
            return argNode.canBeToggled() ? new SelectableNode(argModel, argParent, argNode) : new PrefsTreeNode(argModel, argParent, argNode);
        }

        public PrefsTreeNode(final PrefsTreeModel argModel, final PrefsNode argNode) {
            this(argModel, null, argNode);
        }

        public PrefsNode getNode() {
            return fNode;
        }

        public int getChildCount() {
            return fChildren.size();
        }

        public PrefsTreeNode getChild(final int argIndex) {
            return fChildren.get(argIndex);
        }

        public int getIndexOfChild(final PrefsTreeNode argNode) {
            return fChildren.indexOf(argNode);
        }

        public PrefsTreeNode getParent() {
            return fParent;
        }

        public boolean isLeaf() {
            return getChildCount() == 0;
        }

        @Override
        public String toString() {
            // Supplies the row label; the name is trimmed.
            return getNode().getName().trim();
        }
        
        public AbstractPrefsNavigator getNavigator() {
            return fModel.getNavigator();
        }
    }

    /**
     * Links the check box to the node's toggle. turnOn and turnOff only record a pending change
     * and fire model events, which reach the toggle listener in the constructor.
     */
    private static class SelectableNode extends PrefsTreeNode implements Selectable {
        public SelectableNode(final PrefsTreeModel argModel, final PrefsTreeNode argParent, final PrefsNode argNode) {
            super(argModel, argParent, argNode);
        }

        public void setSelectionState(final SelectionState argState) {
            // Any state other than SELECTED turns the node off.
            if (argState == SelectionState.SELECTED) {
                getNode().turnOn();
            }
            else {
                getNode().turnOff();
            }
        }

        public SelectionState getSelectionState() {
            // Uses isOn, which counts pending toggles, so the box shows the uncommitted state.
            return getNode().canBeToggled() && getNode().isOn() ? SelectionState.SELECTED : SelectionState.NOT_SELECTED;
        }
    }

    private static class PrefsTreeModel implements TreeModel {

        /* Immutable Properties */
        private final List<TreeModelListener> fListeners;

        /* Root Node */
        private PrefsTreeNode                 fRoot;

        /* Navigator */
        private AbstractPrefsNavigator        fNavigator;

        /* Constructors */
        public PrefsTreeModel(final PrefsNode argRoot) {
            fRoot = new PrefsTreeNode(this, argRoot);

            // The list is synchronized by Vector; the loops that fire events also lock it, so a
            // listener cannot be added or removed during a dispatch.
            fListeners = new Vector<TreeModelListener>(4);
        }

        public void setNavigator(final AbstractPrefsNavigator argNavigator) {
            fNavigator = argNavigator;
        }

        public AbstractPrefsNavigator getNavigator() {
            return fNavigator;
        }

        public void refresh() {
            final PrefsTreeNode oldRoot = fRoot;

            // Replaces the whole wrapper tree, so wrappers from before the call are no longer in
            // the model.
            fRoot = new PrefsTreeNode(this, fRoot.getNode());
            synchronized (fListeners) {
                for (final TreeModelListener listener: fListeners) {
                    // The event names the old root, the path listeners last knew, and each
                    // listener gets a new event.
                    listener.treeStructureChanged(new TreeModelEvent(this, new TreePath(new Object[] { oldRoot })));
                }
            }
        }
        
        public void refresh(final PrefsNode argNode) { 
            synchronized (fListeners) {
                for (final TreeModelListener listener: fListeners) {
                    // A toggle changes only what its parent's row shows, so the node-changed event
                    // is fired on the path to the parent.
                    listener.treeNodesChanged(new TreeModelEvent(this, getPath(getTreeNode(fRoot, argNode.getParent()))));
                }
            }
        }

        public void addTreeModelListener(final TreeModelListener argListener) {
            fListeners.add(argListener);
        }

        public void removeTreeModelListener(final TreeModelListener argListener) {
            fListeners.remove(argListener);
        }

        public Object getChild(final Object argParent, final int argIndex) {
            return ((PrefsTreeNode) argParent).getChild(argIndex);
        }

        public int getChildCount(final Object argParent) {
            return ((PrefsTreeNode) argParent).getChildCount();
        }

        public int getIndexOfChild(final Object argParent, final Object argChild) {
            return ((PrefsTreeNode) argParent).getIndexOfChild((PrefsTreeNode) argChild);
        }

        public Object getRoot() {
            return fRoot;
        }

        public boolean isLeaf(final Object argNode) {
            return ((PrefsTreeNode) argNode).isLeaf();
        }

        /**
         * Labels cannot be edited, so edited values are discarded.
         */
        public void valueForPathChanged(final TreePath argPath, final Object argValue) {
            //Do nothing.
        }
    }
    
    @Override
    public Dimension getMinimumSize() {
        // The width is pinned to the preferred width, so layouts cannot shrink the tree; the
        // height comes from the superclass.
        return new Dimension((int)getPreferredSize().getWidth(), (int)super.getMinimumSize().getHeight());
    }
    
    @Override
    public Dimension getMaximumSize() {
        // Like the minimum size, the width is pinned so layouts cannot widen the tree.
        return new Dimension((int) getPreferredSize().getWidth(), (int) super.getMaximumSize().getHeight());
    }
    
    @Override
    public Dimension getPreferredSize() {
        final FontMetrics fm = getFontMetrics(getFont());
        // The preferred width is 19 widths of 'M' in the current font, for example 19 × 10 px =
        // 190 px; the height comes from the superclass.
        return new Dimension(19 * fm.charWidth('M'), (int) super.getPreferredSize().getHeight());
    }
}
