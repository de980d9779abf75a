/* Stand-in for the host's web proxy library: only the members this program calls. */
package com.mathworks.webproxy;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.Properties;

/**
 * A proxy given by settings (the JVM's http.proxyHost, http.proxyPort, http.proxyUser,
 * http.proxyPassword and http.nonProxyHosts), with the user and password to sign in to it.
 */
public class PropertiesProxyConfiguration implements ProxyConfiguration {
    private final Properties fSettings;

    PropertiesProxyConfiguration(Properties settings) {
        fSettings = settings;
    }

    public void accept(ProxyConfigurationVisitor visitor) {
        visitor.visit(this);
    }

    /** The proxy, or NO_PROXY for a host that http.nonProxyHosts names ("a|b*|*c" patterns). */
    public Proxy findProxyForURL(URL url) {
        String nonProxyHosts = fSettings.getProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        for (String pattern : nonProxyHosts.split("\\|")) {
            String regex = ("\\Q" + pattern.trim().toLowerCase() + "\\E").replace("*", "\\E.*\\Q");
            if (!pattern.trim().isEmpty() && url.getHost().toLowerCase().matches(regex)) {
                return Proxy.NO_PROXY;
            }
        }
        int port = Integer.parseInt(fSettings.getProperty("http.proxyPort", "80").trim());
        return new Proxy(Proxy.Type.HTTP,
                         InetSocketAddress.createUnresolved(fSettings.getProperty("http.proxyHost"), port));
    }

    public PasswordAuthentication getPasswordAuthentication() {
        String password = fSettings.getProperty("http.proxyPassword", "");
        return new PasswordAuthentication(fSettings.getProperty("http.proxyUser"), password.toCharArray());
    }
}
