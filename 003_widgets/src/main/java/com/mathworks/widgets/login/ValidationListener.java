/*
 * Receives a validation result: either the accepted response or a plain rejection.
 */
package com.mathworks.widgets.login;

public interface ValidationListener {

    void valid(AuthenticationResponse authenticationResponse);

    void notValid();
}
