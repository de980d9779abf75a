/*
 * Produces the proxy settings for login calls, and the default implementation may return null.
 */
package com.mathworks.widgets.login;

public interface ProxyConfigurationToProxySettingsAdapter {
    ProxySettings adaptProxyConfiguration();
}
