package com.mathworks.widgets.prefs;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Representation of a preference panel node, suited to navigation and editing
 * of the preferences panel. {@link PrefsNode}s are linked together as a
 * tree, with each node corresponding to a different preference item. 
 * {@link PrefsNode}s can be organized hierarchically as necessary.
 */
public class PrefsNode {

    /* Immutable Properties */
    // Structural
    private final String                   fName;
    private final String                   fDescription;
    private final List<PrefsNode>          fChildren;

    // Editor Factory
    private final boolean                  fEditable;
    private final PrefsEditorPanelFactory  fFactory;

    /* Basic */
    private PrefsNode                      fParent;

    /* Editor */
    private PrefsEditorPanel               fPanel;
    
    /**
     * Makes an editable node count as dirty in isDirty when its panel cannot detect pending edits.
     * Set by notifyEditorDisplayed, cleared by cancelChanges.
     */
    private boolean                        fDisplayed; //Track display (for non-detecting panels).
    
    /* State */
    private boolean                        fOn;

    /* Change State */
    private Boolean                        fToggleChange;
    
    /* Model (installed through proxy method) */
    private PrefsModel                     fModel;
    
    /**
     * Create a new root node, setting the root as parent of all children
     * passed into this method.
     * 
     * @param argChildren All children of this root.
     * @return A new root node, with proper links to the child nodes.
     */
    public static PrefsNode createRootNode(Iterable<PrefsNode> argChildren) {
        // The name "_root" is what getLongName checks to keep the root out of long names.
        final PrefsNode root = new PrefsNode(null, "_root", null, null);
        for (final PrefsNode child : argChildren) {
            root.addChild(child);
        }
        return root;
    }
    
    /**
     * Set the model for this {@link PrefsNode}. This method is made available
     * for install by the {@link PrefsModel} in order to allow {@link PrefsNode} 
     * to fire {@link PrefsModelEvent}s.
     * 
     * @param argModel Model to be set for this node, and its descendants.
     */
    void install(PrefsModel argModel) {
        // Set only on this node; descendants reach it through getModel, which walks up the
        // parents.
        fModel = argModel;
    }
    
    private void setParent(PrefsNode argParent) {
        fParent = argParent;
    }
    
    /**
     * Nearest installed model up the parent chain, or null when none is installed.
     */
    private PrefsModel getModel() {
        if (fModel != null) {
            return fModel;
        }
        if (fParent != null) {
            return fParent.getModel();
        }
        return null;
    }

    /**
     * Create a new {@link PrefsNode} that can provide custom editing.
     * 
     * @param argParent Parent node.
     * @param argName Name of the node.
     * @param argDescription Description of the node (suitable for use in dialog
     *            contexts).
     * @param argFactory Factory that can instantiate editing panels.
     */
    public PrefsNode(PrefsNode argParent, String argName, String argDescription, PrefsEditorPanelFactory argFactory) {
        fParent = argParent;
        fName = argName;
        fDescription = argDescription;

        fFactory = argFactory;
        // Editable exactly when a factory is given.
        fEditable = argFactory != null;
        // fCanBeToggled is declared further down; it is still a final field assigned once in each
        // constructor.
        fCanBeToggled = false;
        fOn = false;

        fChildren = new LinkedList<PrefsNode>();
    }

    /**
     * Create a new {@link PrefsNode} that cannot be edited, and thus cannot be
     * selected by the user. Generally, this {@link PrefsNode} should be used as
     * a parent of other nodes.
     * 
     * @param argParent Parent node.
     * @param argName Name of the node.
     * @param argDescription Description of the node (suitable for use in dialog
     *            contexts).
     */
    public PrefsNode(final PrefsNode argParent, final String argName, final String argDescription) {
        fParent = argParent;

        fName = argName;
        fDescription = argDescription;

        fFactory = null;
        fEditable = false;
        fCanBeToggled = false;
        fOn = false;

        fChildren = new LinkedList<PrefsNode>();
    }

    /* Can Be Toggled */
    private final boolean fCanBeToggled;

    /**
     * Create a new {@link PrefsNode} that can provide custom editing, but that
     * can be toggled on or off.
     * 
     * @param argParent Parent node.
     * @param argName Name of the node.
     * @param argDescription Description of the node (suitable for use in dialog
     *            contexts).
     * @param argFactory Factory that can instantiate editing panels.
     * @param argCanBeToggled Can this {@link PrefsNode} be toggled on or off?
     * @param argIsOn If the {@link PrefsNode} can be toggled on or off, does it
     *            default to on?
     */
    public PrefsNode(PrefsNode argParent, String argName, String argDescription, PrefsEditorPanelFactory argFactory,
        boolean argCanBeToggled, boolean argIsOn) {

        fParent = argParent;
        fName = argName;
        fDescription = argDescription;

        fFactory = argFactory;
        fEditable = argFactory != null;
        fCanBeToggled = argCanBeToggled;
        fOn = argIsOn;

        fChildren = new LinkedList<PrefsNode>();
    }

    /**
     * Create a new {@link PrefsNode} that cannot be directly edited, and will
     * not provide an editor panel, but that can be toggled on or off.
     * 
     * @param argParent Parent node.
     * @param argName Name of the node.
     * @param argDescription Description of the node (suitable for use in dialog
     *            contexts).
     * @param argCanBeToggled Can this {@link PrefsNode} be toggled on or off?
     * @param argIsOn If the {@link PrefsNode} can be toggled on or off, does it
     *            default to on?
     */
    public PrefsNode(PrefsNode argParent, String argName, String argDescription, boolean argCanBeToggled, boolean argIsOn) {
        fParent = argParent;
        fName = argName;
        fDescription = argDescription;

        fFactory = null;
        fEditable = false;
        fCanBeToggled = argCanBeToggled;
        fOn = argIsOn;

        fChildren = new LinkedList<PrefsNode>();
    }

    /**
     * Get the name of the preference node.
     * 
     * @return This preference node's name.
     */
    public String getName() {
        return fName;
    }
    
    /**
     * Get the long position-based name of the preference node.
     * 
     * @return This preference node's long name.
     */
    public String getLongName() {
        // Parentless nodes and nodes directly under the root use their own trimmed name.
        if (fParent == null || fParent.getName().equals("_root")) { //Protect against a root node's name appearing.
            return getName().trim();
        }
        
        // Joins the parent's long name with this name, then drops any word equal to the word
        // before it. E.g. parent "Editor" with child "Editor Display" gives "Editor Editor
        // Display", reduced to "Editor Display". Runs of spaces collapse to one.
        final String raw = fParent.getLongName().trim() + " " + getName().trim();
        StringTokenizer tok = new StringTokenizer(raw, " ");
        StringBuffer buffer = new StringBuffer();
        
        String last = null;
        while (tok.hasMoreTokens()) {
            final String nextStr = tok.nextToken();
            if (last == null || !last.equals(nextStr)) {
                buffer.append(nextStr);
                buffer.append(" ");
            }
            last = nextStr;
        }

        return buffer.toString().trim();
    }
    

    /**
     * Get the description of the preference node.
     * 
     * @return This preference node's description.
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * How many children does this node have?
     * 
     * @return Child count.
     */
    public int getChildCount() {
        return fChildren.size();
    }
    
    /**
     * Get the children of this node.
     * 
     * @return Children.
     */
    public Iterable<PrefsNode> getChildren() {
        // Returns a copy, so callers can iterate while children are added or removed.
        return new Vector<PrefsNode>(fChildren);
    }

    /**
     * Get child node at specified index.
     * 
     * @param argIndex Index of the child node.
     * @return Child node at specified index.
     * @throws IndexOutOfBoundsException If the specified index is not within
     *             bounds.
     */
    public PrefsNode getChild(int argIndex) {
        return fChildren.get(argIndex);
    }

    /**
     * Get the parent node for this node
     * 
     * @return Parent node.
     */
    public PrefsNode getParent() {
        return fParent;
    }

    /**
     * Is this {@link PrefsNode} editable?
     * 
     * @return Is this {@link PrefsNode} editable?
     */
    public boolean isEditable() {
        return fEditable;
    }

    /**
     * Reset the editor panel for this node. The next request for the editor
     * panel will create a brand new one. In general, this should be done only
     * by whatever invariant has authority over this node; if these bounds have
     * been crossed, there may be state synchronization problems.
     */
    public void resetEditorPanel() {
        fPanel = null;
    }

    /**
     * Get the editor panel for this {@link PrefsNode}. The first time this
     * method is called, the editor panel will be generated.
     * 
     * @return Editor panel for this {@link PrefsNode}.
     */
    public PrefsEditorPanel getEditorPanel() {
        if (fPanel == null) {
            // Requires a factory; nodes built without one have a null fFactory. The panel is
            // cached until resetEditorPanel.
            fPanel = fFactory.createPanel();
        }
        return fPanel;
    }

    /**
     * Commit changes within the panel, and apply internal toggle change as
     * appropriate. If there is no panel instantiated for this node, only the
     * toggle change is applied.
     */
    public void commitChanges() {
        if (fPanel != null) {
            // Without a panel only the pending toggle is committed.
            fPanel.commitChanges(this);
        }
        if (fToggleChange != null) {
            fOn = fToggleChange;
            fToggleChange = null;
        }
    }

    /**
     * Validate pending changes within the panel. If there is no panel
     * instantiated for this node, the changes are considered valid.
     * 
     * @return Status.
     */
    public boolean validateChanges() {
        return fPanel != null ? fPanel.validateChanges(this) : true;
    }

    /**
     * Cancel pending changes.
     */
    public void cancelChanges() {
        // Clears the pending toggle and the displayed flag even when no panel was created.
        if (fPanel != null) {
            fPanel.cancelChanges(this);
        }
        fToggleChange = null;
        fDisplayed = false;
    }

    /**
     * Can this {@link PrefsNode} be toggled on or off?
     * 
     * @return Can this {@link PrefsNode} be toggled on or off?
     */
    public boolean canBeToggled() {
        return fCanBeToggled;
    }

    /**
     * Is this {@link PrefsNode} on, or off? Pending toggle changes are taken
     * into account.
     * 
     * @return Is this {@link PrefsNode} on, or off?
     */
    public boolean isOn() {
        // A null fToggleChange means no pending toggle. On with none gives true, on with pending
        // FALSE gives false, off with pending TRUE gives true. The second clause only runs with
        // fToggleChange non-null, because the first clause covers on with none.
        return (fOn && fToggleChange == null) || (fOn && !fToggleChange.equals(Boolean.FALSE)) || (!fOn && fToggleChange != null && fToggleChange.equals(Boolean.TRUE));
    }

    /**
     * Turn on this {@link PrefsNode}, as appropriate, and notify the model's
     * listeners if a model is available.
     */
    public void turnOn() {
        // Records a pending change only; fOn changes when commitChanges runs.
        fToggleChange = Boolean.TRUE;
        PrefsModel model = getModel();
        if (model != null) {
            model.fireNodeTurnedOn(this);
        }
    }

    /**
     * Turn off this {@link PrefsNode}, as appropriate, and notify the model's
     * listeners if a model is available.
     */
    public void turnOff() {
        fToggleChange = Boolean.FALSE;
        PrefsModel model = getModel();
        if (model != null) {
            model.fireNodeTurnedOff(this);
        }
    }
    
    /**
     * Notify this node that an editor panel attached to this node has been
     * displayed and is thus dirty.
     */
    public void notifyEditorDisplayed() {
        fDisplayed  = true;
    }

    /**
     * Add to this node the specified child node.
     * 
     * @param argChild Child to add.
     */
    public void addChild(PrefsNode argChild) {
        // A child owned by another parent is rejected. A child already under this node is added to
        // the list a second time.
        if (argChild.getParent() != null && argChild.getParent() != this) {
            throw new IllegalStateException();
        }
        fChildren.add(argChild);
        argChild.setParent(this);
    }

    /**
     * Delete from this node the specified child node.
     * 
     * @param argChild Child to delete.
     */
    public void removeChild(PrefsNode argChild) {
        // Only a direct child can be removed.
        if (argChild.getParent() != this) {
            throw new IllegalStateException();
        }
        fChildren.remove(argChild);
        argChild.setParent(null);
    }

    /**
     * Does this node have a pending toggle state change?
     * 
     * @return Does this node have a pending toggle state change?
     */
    public boolean hasToggleChange() {
        // True only when the pending value differs from the committed one: on with pending TRUE
        // gives false.
        return canBeToggled() && fToggleChange != null && fOn ^ fToggleChange;
    }

    /**
     * Is this {@link PrefsNode} dirty? In other words, does it have pending
     * edits?
     * 
     * @return Is this {@link PrefsNode} dirty?
     */
    public boolean isDirty() {
        // A detecting panel decides, and any pending toggle also counts, even one equal to the
        // committed state. Otherwise an editable node counts as dirty once its editor has been
        // displayed.
        if (fPanel != null && fPanel.canDetectPendingEdits(this)) {
            return fPanel.hasPendingEdits(this) || fToggleChange != null;
        }
        else {
            return (fDisplayed && isEditable()) || (fToggleChange != null);
        }
    }
}
