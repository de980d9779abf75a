package com.mathworks.widgets.login;

import com.mathworks.internal.loginws.client.v2.LoginServiceClient;

import java.awt.Dimension;

/**
 * ValidationWorkFlow calls closeLogin on the Swing event thread after the listener reports
 * authenticated.
 */
public interface UniversalLoginHandler {

    /**
     * @return preferred size of the universal login dialog
     */
    Dimension getPreferredSize();

    /**
     * Opens the login for MWA authentication.
     */
    void invokeLogin(AuthenticationListener authenticationListener,
                            LoginPersistenceStrategy loginPersistenceStrategy,
                            String clientString,
                            LoginServiceClient loginServiceClient,
                            UniversalLoginComponent.LoginDisplayType loginDisplayType);

    /**
     * Closes the login.
     */
    void closeLogin();

}
