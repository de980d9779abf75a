/* Stand-in for the host's web proxy library: only the members this program calls. */
package com.mathworks.webproxy;

import java.util.Properties;

public final class WebproxyFactory {
    private static final String[] PROXY_SETTINGS =
            {"http.proxyHost", "http.proxyPort", "http.proxyUser", "http.proxyPassword", "http.nonProxyHosts"};

    private WebproxyFactory() {
    }

    /** The proxy settings among the JVM's system properties, as they are now. */
    public static Properties createSystemProxySettings() {
        Properties settings = new Properties();
        for (String key : PROXY_SETTINGS) {
            String value = System.getProperty(key);
            if (value != null) {
                settings.setProperty(key, value);
            }
        }
        return settings;
    }

    /** The settings' proxy when they name a proxy host, else the JVM's proxy selector. */
    public static ProxyConfiguration createDefaultProxyConfiguration(Properties settings) {
        String host = settings.getProperty("http.proxyHost");
        return host != null && !host.trim().isEmpty()
               ? new PropertiesProxyConfiguration(settings) : new SystemProxyConfiguration();
    }
}
