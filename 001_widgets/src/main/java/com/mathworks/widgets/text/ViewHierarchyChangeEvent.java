package com.mathworks.widgets.text;

import java.util.EventObject;

/**
 * The layout of a syntax text pane's text changed: the source is the pane, the hint says what
 * changed, and the external source is the component beside the pane that changed it.
 */
public class ViewHierarchyChangeEvent extends EventObject {
    private final Object fChangeHint;
    private final Object fExtSource;

    public ViewHierarchyChangeEvent(Object source, Object changeHint, Object extSource) {
        super(source);
        fChangeHint = changeHint;
        fExtSource = extSource;
    }

    public Object getChangeHint() {
        return fChangeHint;
    }

    public Object getExtSource() {
        return fExtSource;
    }
}
