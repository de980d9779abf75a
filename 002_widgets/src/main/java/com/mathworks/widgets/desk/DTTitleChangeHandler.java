package com.mathworks.widgets.desk;

/**
 * Set on a client that handles changes of its own title; the desktop keeps it as the client's
 * property.
 */
public interface DTTitleChangeHandler {
}
