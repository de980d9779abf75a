package com.mathworks.widgets.login;

/**
 * The result of a client's successful authorization step.
 */
public interface AuthorizationResponse {
}
