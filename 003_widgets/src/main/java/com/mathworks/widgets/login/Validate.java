/*
 * Checks a saved login token against the login web service and tells a ValidationListener the
 * outcome. Both entry points run a ValidateTokenRunnable directly on the caller's thread, so the
 * call blocks until the service answers. The ProxySettings variant first builds a default
 * LoginServiceClient from the component's web service endpoint, the client version derived from
 * clientString, and the proxy settings. An invalid result is logged at fine level with its
 * formatted errors before notValid is called.
 */
package com.mathworks.widgets.login;

import com.mathworks.internal.loginws.client.v2.LoginServiceClient;
import com.mathworks.widgets.login.logging.Log;

import java.util.List;

/**
 * Manages the process of validation using the LoginService.
 */
class Validate {

    private Validate() {
        // Do not allow instantiation
    }

    static void validateToken(final AuthenticationResponse authenticationResponse,
                              final ValidationListener validationListener,
                              final String validationCriteria,
                              final String clientString,
                              final ProxySettings proxySettings) {
        // Resolves a default service client and then delegates to the overload that takes a
        // client.
        validateToken(authenticationResponse, validationListener, validationCriteria,
                clientString, getDefaultLoginService(clientString, proxySettings));
    }

    private static LoginServiceClient getDefaultLoginService(final String clientString, final ProxySettings proxySettings) {
    	// The endpoint comes from UniversalLoginComponent, and clientString is turned into a
    	// client version the same way as in the other overload.
    	return LoginServiceWrapper.getDefaultLoginService(UniversalLoginComponent.getWsEndpoint(), UniversalLoginComponent
                .getClientVersion(clientString), proxySettings);
    }

    /**
     * run is called directly rather than on a new thread, so the listener is called back before
     * this method returns.
     */
    static void validateToken(final AuthenticationResponse authenticationResponse,
                              final ValidationListener validationListener,
                              final String validationCriteria,
                              final String clientString,
                              final LoginServiceClient loginService) {
    	(new ValidateTokenRunnable(authenticationResponse, validationListener, validationCriteria,
                UniversalLoginComponent.getClientVersion(clientString), loginService)).run();
    }

    /**
     * One validation request per instance, holding everything the service call and the listener
     * callback need.
     */
    private static class ValidateTokenRunnable implements Runnable {
        private final AuthenticationResponse iAuthenticationResponse;
        private final ValidationListener iValidationListener;
        private final String iValidationCriteria;
        private final String iClientVersion;
        private final LoginServiceClient iLoginService;

        private ValidateTokenRunnable(final AuthenticationResponse authenticationResponse,
                                      final ValidationListener validationListener,
                                      final String validationCriteria,
                                      final String clientVersion,
                                      final LoginServiceClient loginService) {
            iAuthenticationResponse = authenticationResponse;
            iValidationListener = validationListener;
            iValidationCriteria = validationCriteria;
            iClientVersion = clientVersion;
            iLoginService = loginService;
        }

        public void run() {
            assert iLoginService != null;
            // Only the token is sent for checking; the whole response, user name included, is
            // handed to valid on success.
            final String token = iAuthenticationResponse.getToken();
            final ValidateResultWrapper validateResultWrapper =
            		LoginServiceWrapper.getInstance().validateToken(token, iValidationCriteria, iClientVersion, iLoginService);
            // The result counts as valid exactly when the wrapper carries no error collection.
            final boolean isValid = validateResultWrapper.isValid();
            if (!isValid) {
                final List errors =
                        UniversalLoginComponent.formatLoginError(validateResultWrapper.getErrors());
                Log.getInstance().getLogger().fine(iClientVersion + ": Web service client returned "
                                                   + ValidateResultWrapper.class.getName() + " not valid, "
                                                   + errors);
            }
            // Exactly one of valid or notValid is called for each run.
            if (isValid) {
                iValidationListener.valid(iAuthenticationResponse);
            } else {
                iValidationListener.notValid();
            }
        }
    }
}
