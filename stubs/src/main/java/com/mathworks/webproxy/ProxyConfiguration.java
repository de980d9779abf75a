/* Stand-in for the host's web proxy library: only the members this program calls. */
package com.mathworks.webproxy;

/** Where the proxy settings come from; a visitor is called with the concrete kind. */
public interface ProxyConfiguration {
    void accept(ProxyConfigurationVisitor visitor);
}
