package com.mathworks.widgets.desk;

import java.util.EventListener;

/**
 * Hears what happens to desktop clients.
 */
public interface DTClientListener extends EventListener {
    void clientOpened(DTClientEvent event);

    void clientClosed(DTClientEvent event);

    void clientActivated(DTClientEvent event);

    void clientDocked(DTClientEvent event);

    /** The client is about to leave its docked place. */
    void clientUndocking(DTClientEvent event);

    void clientUndocked(DTClientEvent event);

    void clientRelocated(DTClientEvent event);

    void clientResized(DTClientEvent event);

    /** A tear-off client went back to its anchor. */
    void clientAnchored(DTClientEvent event);

    /** A tear-off client left its anchor to float freely. */
    void clientDetached(DTClientEvent event);
}
