/*
 * Turns the platform's default proxy configuration into a ProxySettings for the login web service
 * endpoint. adaptProxyConfiguration builds a configuration from the system proxy settings and
 * hands it a private visitor. The configuration calls back the visit method for its own kind, and
 * that method asks which proxy applies to the endpoint URL. It records host and port, plus
 * credentials for the properties-based kind. The result is null when the endpoint is not a valid
 * URL or no proxy applies.
 */
package com.mathworks.widgets.login;

import com.mathworks.webproxy.PropertiesProxyConfiguration;
import com.mathworks.webproxy.ProxyConfiguration;
import com.mathworks.webproxy.ProxyConfigurationVisitor;
import com.mathworks.webproxy.SystemProxyConfiguration;
import com.mathworks.webproxy.WebproxyFactory;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

public class DefaultProxyConfigurationToProxySettingsAdapter implements ProxyConfigurationToProxySettingsAdapter {

    private String fWsEndpoint;

    public DefaultProxyConfigurationToProxySettingsAdapter(String endpoint) {
        fWsEndpoint = endpoint;
    }

    public ProxySettings adaptProxyConfiguration() {
        ProxySettings ps = null;

        try {
            ProxyConfiguration pc = WebproxyFactory.createDefaultProxyConfiguration(WebproxyFactory.createSystemProxySettings());
            // new URL throws MalformedURLException for a null or unparseable endpoint, which
            // leaves ps null.
            LoginProxyConfigurationVisitor visitor = new LoginProxyConfigurationVisitor(new
                    URL(fWsEndpoint));
            // accept dispatches to the visit overload matching the configuration's type, which
            // fills the visitor's field read on the next line.
            pc.accept(visitor);
            ps = visitor.getProxySettings();
        } catch (MalformedURLException mue) {
            // will be returning the null proxy settings here so no need to report the error
        }

        return ps;
    }

    private class LoginProxyConfigurationVisitor implements ProxyConfigurationVisitor {

        private final URL iUurl;
        /**
         * Stays null unless a visit finds a proxy other than NO_PROXY.
         */
        private ProxySettings iProxySettings;

        private LoginProxyConfigurationVisitor(URL url) {
            iUurl = url;
        }

        public void visit(PropertiesProxyConfiguration pp) {
            Proxy proxy = pp.findProxyForURL(iUurl);
            if (isProxy(proxy)) {
                // Only this path adds proxy credentials, and the password char array is turned
                // into a String.
                iProxySettings = createProxySettingsWithCredentials(proxy, pp.getPasswordAuthentication());
            }
        }

        public void visit(SystemProxyConfiguration sp) {
            Proxy proxy = sp.findProxyForURL(iUurl);
            if (isProxy(proxy)) {
                iProxySettings = createProxySettings(proxy);
            }
        }

        private boolean isProxy(final Proxy proxy) {
            // NO_PROXY is the direct-connection marker, so any other proxy carries a socket
            // address to read.
            return !proxy.equals(Proxy.NO_PROXY);
        }

        private ProxySettings createProxySettings(final Proxy proxy) {
            // A non-direct Proxy holds an InetSocketAddress. getHostName may do a reverse lookup
            // when the address was built from an IP.
            final InetSocketAddress isa = (InetSocketAddress) proxy.address();
            return new ProxySettings(isa.getHostName(), isa.getPort());
        }

        private ProxySettings createProxySettingsWithCredentials(final Proxy proxy, final PasswordAuthentication pa) {
            final InetSocketAddress isa = (InetSocketAddress) proxy.address();
            return new ProxySettings(isa.getHostName(), isa.getPort(), pa.getUserName(), String.valueOf(pa.getPassword()));
        }

        private ProxySettings getProxySettings() {
            return iProxySettings;
        }
    }
}
