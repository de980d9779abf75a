/*
 * Gives each of the ten DTClientListener methods an empty body. DTClientEvent.dispatch calls at
 * most one of them per event, chosen by the event's type, so a subclass that overrides only
 * clientClosed reacts to CLOSED events alone and ignores the rest.
 */
package com.mathworks.widgets.desk;

/**
 * A client listener that does nothing; extend it and override what you need.
 */
public class DTClientAdapter implements DTClientListener {
    public void clientOpened(DTClientEvent event) {
    }

    public void clientClosed(DTClientEvent event) {
    }

    public void clientActivated(DTClientEvent event) {
    }

    public void clientDocked(DTClientEvent event) {
    }

    public void clientUndocking(DTClientEvent event) {
    }

    public void clientUndocked(DTClientEvent event) {
    }

    public void clientRelocated(DTClientEvent event) {
    }

    public void clientResized(DTClientEvent event) {
    }

    public void clientAnchored(DTClientEvent event) {
    }

    public void clientDetached(DTClientEvent event) {
    }
}
