/*
 * Three client callbacks: on authentication failure, to authorize an authentication response
 * through a listener, and on authorization success.
 */
package com.mathworks.widgets.login;

public interface LoginWorkFlowClientStrategy
{
    void doClientAuthenticationFailure(AuthenticationListener listener);

    void doClientAuthorization(AuthenticationResponse response, AuthorizationListener listener);

    void doClientAuthorizationSuccess(AuthorizationResponse response);

}
