/*
 * The contract for a preference navigator: its Swing component, the selected node, refresh,
 * showing a given node, and adding or removing navigation listeners.
 */
package com.mathworks.widgets.prefs;

import javax.swing.JComponent;

/**
 * Primary navigation mechanism for a preference panel.
 */
public interface PrefsNavigator {
    /* General */
    public abstract JComponent getComponent();

    /* Node Model */
    public abstract PrefsNode getSelectedNode();

    public abstract void refresh();
    public abstract void show(PrefsNode argNode);
    
    public abstract void addNavigationListener(PrefsNavigationListener argListener);
    public abstract void removeNavigationListener(PrefsNavigationListener argListener);
}
