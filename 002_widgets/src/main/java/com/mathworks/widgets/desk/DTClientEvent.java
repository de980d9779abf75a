package com.mathworks.widgets.desk;

import java.awt.Component;
import java.util.EventObject;

/**
 * What happened to a desktop client: its component is the source, the type says what happened.
 */
public class DTClientEvent extends EventObject {
    static final int OPENED = 1;
    static final int CLOSED = 2;
    static final int ACTIVATED = 3;
    static final int DOCKED = 5;
    static final int UNDOCKING = 6;
    static final int UNDOCKED = 7;
    static final int RELOCATED = 8;
    static final int RESIZED = 9;
    static final int ANCHORED = 13;
    static final int DETACHED = 14;

    private final int fType;
    private final Object fData;

    DTClientEvent(Component client, int type) {
        this(client, type, null);
    }

    /** The data is the DTClient for a client whose component the desktop may no longer know. */
    DTClientEvent(Component client, int type, Object data) {
        super(client);
        fType = type;
        fData = data;
    }

    public Component getClient() {
        return (Component) getSource();
    }

    public int getType() {
        return fType;
    }

    public Object getData() {
        return fData;
    }

    /** Calls the listener's method for this event's type. */
    void dispatch(DTClientListener listener) {
        switch (fType) {
            case OPENED: listener.clientOpened(this); break;
            case CLOSED: listener.clientClosed(this); break;
            case ACTIVATED: listener.clientActivated(this); break;
            case DOCKED: listener.clientDocked(this); break;
            case UNDOCKING: listener.clientUndocking(this); break;
            case UNDOCKED: listener.clientUndocked(this); break;
            case RELOCATED: listener.clientRelocated(this); break;
            case RESIZED: listener.clientResized(this); break;
            case ANCHORED: listener.clientAnchored(this); break;
            case DETACHED: listener.clientDetached(this); break;
            default: break;
        }
    }
}
