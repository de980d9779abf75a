/*
 * Carries one change to a document group to its listeners. The constructor snapshots the group's
 * property provider and title, so a listener sees them as they were when the event was made.
 * dispatch then turns the type code into the one matching DTGroupListener call.
 */
package com.mathworks.widgets.desk;

import java.util.EventObject;

/**
 * What happened to a document group: the group is the source; the event names the group by its
 * property provider, or by its title when it has none.
 */
public class DTGroupEvent extends EventObject {
    /**
     * Type codes that dispatch switches on; any other value makes dispatch call no listener
     * method.
     */
    static final int OPENED = 1;
    static final int CLOSED = 2;
    static final int ACTIVATED = 3;
    static final int DOCKED = 5;
    static final int UNDOCKED = 7;
    static final int RELOCATED = 8;
    static final int RESIZED = 9;

    final DTGroupPropertyProvider fPropertyProvider;
    private final String fGroupTitle;
    private final int fType;

    DTGroupEvent(DTGroup group, int type) {
        super(group);
        fPropertyProvider = group.getPropertyProvider();
        fGroupTitle = group.getTitle();
        fType = type;
    }

    public DTGroupPropertyProvider getPropertyProvider() {
        return fPropertyProvider;
    }

    public String getGroupTitle() {
        return fGroupTitle;
    }

    /**
     * Calls the single listener method that matches fType; for example, RELOCATED calls
     * groupRelocated.
     */
    void dispatch(DTGroupListener listener) {
        switch (fType) {
            case OPENED: listener.groupOpened(this); break;
            case CLOSED: listener.groupClosed(this); break;
            case ACTIVATED: listener.groupActivated(this); break;
            case DOCKED: listener.groupDocked(this); break;
            case UNDOCKED: listener.groupUndocked(this); break;
            case RELOCATED: listener.groupRelocated(this); break;
            case RESIZED: listener.groupResized(this); break;
            default: break;
        }
    }
}
