/*
 * Callback interface for document-group changes. DTGroupEvent.dispatch calls at most one of these
 * methods per event, and DTGroupAdapter gives empty bodies for all of them.
 */
package com.mathworks.widgets.desk;

import java.util.EventListener;

/**
 * Hears what happens to a document group.
 */
public interface DTGroupListener extends EventListener {
    void groupOpened(DTGroupEvent event);

    void groupClosed(DTGroupEvent event);

    void groupActivated(DTGroupEvent event);

    void groupDocked(DTGroupEvent event);

    void groupUndocked(DTGroupEvent event);

    void groupRelocated(DTGroupEvent event);

    void groupResized(DTGroupEvent event);
}
