package com.mathworks.widgets.login;

/**
 * Told the outcome of a login: the response with its token, or that no login took place.
 */
public interface AuthenticationListener {

    void authenticated(AuthenticationResponse authenticationResponse);

    void notAuthenticated();
}
