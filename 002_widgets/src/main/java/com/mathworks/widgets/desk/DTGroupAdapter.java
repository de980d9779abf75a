package com.mathworks.widgets.desk;

/**
 * A group listener that does nothing; extend it and override what you need.
 */
public class DTGroupAdapter implements DTGroupListener {
    public void groupOpened(DTGroupEvent event) {
    }

    public void groupClosed(DTGroupEvent event) {
    }

    public void groupActivated(DTGroupEvent event) {
    }

    public void groupDocked(DTGroupEvent event) {
    }

    public void groupUndocked(DTGroupEvent event) {
    }

    public void groupRelocated(DTGroupEvent event) {
    }

    public void groupResized(DTGroupEvent event) {
    }
}
