package com.mathworks.widgets.login;

import com.mathworks.internal.loginws.client.v2.ArrayOfMWMessage;
import com.mathworks.internal.loginws.client.v2.ClientConfiguration;
import com.mathworks.internal.loginws.client.v2.LoginReturn;
import com.mathworks.internal.loginws.client.v2.LoginServiceAxis2ClientImpl;
import com.mathworks.internal.loginws.client.v2.LoginServiceClient;
import com.mathworks.internal.loginws.client.v2.MWMessage;
import com.mathworks.internal.loginws.client.v2.ValidateReturn;
import com.mathworks.widgets.login.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.axis2.AxisFault;

/**
 * Singleton wrapper for the login web service client
 */
public class LoginServiceWrapper {

    /**
     * Lazily created by getInstance.
     */
    private static LoginServiceWrapper sInstance = null;
    /**
     * The web service client is kept across calls; once set, later endpoint, client string and
     * proxy arguments are ignored.
     */
    private LoginServiceClient fLoginService;

    /**
     * Standard Singleton constructor
     *
     * @return the Singleton instance
     */
    static synchronized LoginServiceWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new LoginServiceWrapper();
        }
        return sInstance;
    }

    /**
     * Constructor
     */
    private LoginServiceWrapper() {
    }

    /**
     * Gets a token based on the user credentials, creating the default
     * web service client if none has been set.
     *
     * @param userName the user name
     * @param password the password
     * @return The token response
     */
    LoginResultWrapper getToken(final String userName, final String password, String endpoint,
                                String clientString, ProxySettings proxySettings) {
        // If creation fails this stays null, so the next call tries again.
        if (fLoginService == null) {
            setLoginServiceClient(getDefaultLoginService(endpoint, clientString,
                                                         proxySettings));
        }
        return getToken(userName, password);
    }

    /**
     * Validates a token, creating the default web service client if none
     * has been set.
     *
     * @param toBeValidate Token to be validated
     * @return The status
     */
    ValidateResultWrapper validateToken(String toBeValidate, String clientString,
                                        String clientVersion, String endpoint,
                                        ProxySettings proxySettings) {

        // The client version is passed where getDefaultLoginService expects the client string.
        if (fLoginService == null) {
            setLoginServiceClient(getDefaultLoginService(endpoint, clientVersion,
                                                         proxySettings));
        }
        return validate(toBeValidate, clientString, clientVersion);
    }

    private void setLoginServiceClient(final LoginServiceClient client) {
        fLoginService = client;
    }

    /**
     * Gets a Vendor and Version specific login service client implementation
     *
     * @param webServiceEndpoint the endpoint of the login web service
     * @return a Vendor and Version specific login service client implementation
     */
    static LoginServiceClient getDefaultLoginService(final String webServiceEndpoint,
                                                     String clientString,
                                                     ProxySettings proxySettings) {
        try {
            final ClientConfiguration configuration = getClientConfiguration(webServiceEndpoint,
                                                                             proxySettings);
            final LoginServiceAxis2ClientImpl service =
                         new LoginServiceAxis2ClientImpl(webServiceEndpoint, configuration);
            service.setClientString(clientString);
            // Sends the JVM default locale in its toString form, for example "en_US".
            service.setLocale(Locale.getDefault().toString());
            return service;
        } catch (final AxisFault fault) {
            // Creation faults are logged at fine level and turned into a null client instead of
            // being thrown.
            Log.getInstance().getLogger().fine(clientString + ": " + fault.getClass().getName() +
                    " creating web service client " + fault.getMessage());
            return null;
        }
    }

    private static ClientConfiguration getClientConfiguration(final String webServiceEndpoint,
                                                              ProxySettings proxySettings) {
        final ClientConfiguration configuration = new ClientConfiguration();
        configuration.setEndpoint(webServiceEndpoint);
        // Proxy host and port are applied only when the settings report them valid; credentials
        // need their own separate validity check.
        if (proxySettings != null && proxySettings.hasValidProxySettings()) {
            configuration.setProxyHost(proxySettings.getHost());
            configuration.setProxyPort(proxySettings.getPort());
            if (proxySettings.hasValidAuthenticationSettings()) {
                configuration.setProxyUser(proxySettings.getUsername());
                configuration.setProxyPassword(proxySettings.getPassword());
            }
        }
        return configuration;
    }

    /**
     * Gets a token based on the user credentials.  This method can be used
     * to supply an external LoginServiceClient implementation, e.g. a mock
     * for testing
     *
     * @param userName the user name
     * @param password the password
     * @return The token response
     */
    LoginResultWrapper getToken(final String userName, final String password, final LoginServiceClient loginService) {
        // Replaces the cached client for all later calls, not just this one.
        fLoginService = loginService;
        return getToken(userName, password);
    }

    /**
     * Gets a token based on the user credentials.
     *
     * @param userName the user name
     * @param password the password
     * @return The token response
     */
    private LoginResultWrapper getToken(final String userName, final String password) {

        // A null client yields the general error rather than an exception.
        if (fLoginService == null) {
            Log.getInstance().getLogger().fine(
                    LoginUtils.getClientVersion(UniversalLoginComponent.DEFAULT_CLIENT_STRING) + ": Web service client not initialized.");
            return new LoginResultWrapper(getGeneralExceptionError());
        }

        try {
            final LoginReturn r = fLoginService.getLoginToken(userName, password);
            // A result of 0 means success; any other value is reported through the returned
            // messages.
            if (r.getResult() == 0) {
                return new LoginResultWrapper(r.getToken());
            }  else {
                // The list may stay empty when the service returns no messages, so a failure can
                // carry zero errors.
                List<WebServiceError> webServiceErrors = new ArrayList<>();
                ArrayOfMWMessage messages = r.getMessages();
                if (messages != null) {
                    MWMessage[] errors = messages.getMessage();
                    if (errors != null) {
                        for (MWMessage error : errors) {
                            WebServiceError wsErrro = new WebServiceError();
                            wsErrro.setCode(error.getCode());
                            wsErrro.setDescription(error.getDescription());
                            wsErrro.setName(error.getName());
                            wsErrro.setSeverity(error.getSeverity());

                            webServiceErrors.add(wsErrro);
                        }
                    }
                }
                return new LoginResultWrapper(webServiceErrors);
            }

        } catch (Exception e) {
            // Any exception, including runtime ones, is logged and reduced to the single general
            // error.
            Log.getInstance().getLogger().fine(
                    LoginUtils.getClientVersion(UniversalLoginComponent.DEFAULT_CLIENT_STRING) + ": " + e.getClass().getName() + " accessing web service client "
                            + e.getMessage());
            // returning the general error if there is some kind of web service exception
            return new LoginResultWrapper(getGeneralExceptionError());
        }
    }

    /**
     * Validates a token.  This method can be used
     * to supply an external LoginServiceClient implementation, e.g. a mock
     * for testing
     *
     * @param toBeValidate Token to be validated
     * @return The status
     */
    ValidateResultWrapper validateToken(final String toBeValidate, final String clientString,
            final String clientVersion, final LoginServiceClient loginService) {
        // Replaces the cached client for all later calls, not just this one.
        fLoginService = loginService;
        return validate(toBeValidate, clientString, clientVersion);
    }

    /**
     * Validates a token.
     *
     * @param toBeValidate Token to be validated
     * @return The status
     */
    private ValidateResultWrapper validate(String toBeValidate, String clientString, String clientVersion) {
        String locale = Locale.getDefault().toString();
        return validate(toBeValidate, clientString, clientVersion, locale);
    }

    /**
     * Validates a token.
     *
     * @param toBeValidate Token to be validated
     * @return The status
     */
    private ValidateResultWrapper validate(String toBeValidate, String clientString,
                                           String clientVersion,
                                           String locale) {

        if (fLoginService == null) {
            Log.getInstance().getLogger().fine(clientString + ": Web service client not initialized.");
            return new ValidateResultWrapper(toBeValidate, getGeneralExceptionError());
        }

        try {
            ValidateReturn vr = fLoginService.validate(toBeValidate, clientString, locale, clientVersion);
            // Success requires both a zero result and a valid token; a valid flag with a nonzero
            // result still fails.
            if (vr.getResult() == 0 && vr.getIsValid()) {
                return new ValidateResultWrapper(toBeValidate);
            } else {
                // Empty when the service sends no messages, even though validation failed.
                List<WebServiceError> webServiceErrors = new ArrayList<>();
                ArrayOfMWMessage messages = vr.getMessages();
                if (messages != null) {
                    MWMessage[] errors = messages.getMessage();
                    if (errors != null) {
                        for (MWMessage error : errors) {
                            WebServiceError wsErrro = new WebServiceError();
                            wsErrro.setCode(error.getCode());
                            wsErrro.setDescription(error.getDescription());
                            wsErrro.setName(error.getName());
                            wsErrro.setSeverity(error.getSeverity());

                            webServiceErrors.add(wsErrro);
                        }
                    }
                }
                return new ValidateResultWrapper(toBeValidate, webServiceErrors);
            }
        } catch (Exception e) {
            Log.getInstance().getLogger().fine(
                    clientString + ": " + e.getClass().getName() + " accessing web service client " + e.getMessage());
            // returning the general error if there is some kind of web service exception
            return new ValidateResultWrapper(toBeValidate, getGeneralExceptionError());
        }
    }

    /**
     * @return list containing general exception error
     */
    private static List<WebServiceError> getGeneralExceptionError() {
        List<WebServiceError> webServiceErrors = new ArrayList<>();
        WebServiceError wsError = new WebServiceError();
        // Only the description is set, taken from the localized bundle; code, name and severity
        // are left unset.
        wsError.setDescription(LoginUtils.getString("universalLogin.general.execption"));
        webServiceErrors.add(wsError);
        return webServiceErrors;
    }
}
