/*
 * Proxy adapter bound to the login component's web service endpoint by default, or to a given
 * endpoint.
 */
package com.mathworks.widgets.login;

public class LoginProxyConfigurationToProxySettingsAdapter extends DefaultProxyConfigurationToProxySettingsAdapter {

    public LoginProxyConfigurationToProxySettingsAdapter() {
        // The endpoint is read once, when the adapter is constructed.
        this(UniversalLoginComponent.getWsEndpoint());
    }

    public LoginProxyConfigurationToProxySettingsAdapter(String endpoint) {
        super(endpoint);
    }
}
