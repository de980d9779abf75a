package com.mathworks.widgets.login;

/**
 * Reasons a login attempt can fail, as described on each constant.
 */
public enum FailureType {
    /**
     * A credential type was used which is not supported.
     */
    NOT_SUPPORTED,

    /**
     *  Validate or getToken call to the login web service failed.
     */
    AUTHENTICATION_FAILURE
}
