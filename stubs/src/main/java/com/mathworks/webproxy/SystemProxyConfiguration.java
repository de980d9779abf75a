/* Stand-in for the host's web proxy library: only the members this program calls. */
package com.mathworks.webproxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

/** The proxies the JVM's default proxy selector chooses. */
public class SystemProxyConfiguration implements ProxyConfiguration {

    public void accept(ProxyConfigurationVisitor visitor) {
        visitor.visit(this);
    }

    /** The first proxy the selector gives for the URL; NO_PROXY when it gives none. */
    public Proxy findProxyForURL(URL url) {
        try {
            ProxySelector selector = ProxySelector.getDefault();
            List<Proxy> proxies = selector == null ? List.of() : selector.select(url.toURI());
            return proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
        } catch (URISyntaxException e) {
            return Proxy.NO_PROXY;
        }
    }
}
