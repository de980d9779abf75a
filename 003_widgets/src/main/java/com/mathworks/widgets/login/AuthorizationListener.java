package com.mathworks.widgets.login;

/**
 * Told the outcome of a client's authorization step.
 */
public interface AuthorizationListener {
}
