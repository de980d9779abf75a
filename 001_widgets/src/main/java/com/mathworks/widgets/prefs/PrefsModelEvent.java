package com.mathworks.widgets.prefs;

import java.util.EventObject;

/**
 * A change of one node of a {@link PrefsModel}.
 */
public class PrefsModelEvent extends EventObject {
    private final PrefsNode fNode;

    public PrefsModelEvent(Object source, PrefsNode node) {
        super(source);
        fNode = node;
    }

    public PrefsNode getNode() {
        return fNode;
    }
}
