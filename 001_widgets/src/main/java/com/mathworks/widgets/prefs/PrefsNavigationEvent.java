package com.mathworks.widgets.prefs;

import java.util.EventObject;

/**
 * A step of a {@link PrefsNavigator} to one node.
 */
public class PrefsNavigationEvent extends EventObject {
    private final PrefsNode fNode;

    public PrefsNavigationEvent(Object source, PrefsNode node) {
        super(source);
        fNode = node;
    }

    public PrefsNode getNode() {
        return fNode;
    }
}
