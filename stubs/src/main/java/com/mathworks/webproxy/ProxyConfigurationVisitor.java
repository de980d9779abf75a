/* Stand-in for the host's web proxy library: only the members this program calls. */
package com.mathworks.webproxy;

public interface ProxyConfigurationVisitor {
    void visit(PropertiesProxyConfiguration configuration);

    void visit(SystemProxyConfiguration configuration);
}
