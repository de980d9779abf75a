/* Stand-in for the sign-in web service client of the host (a plain stand-in on this machine that
 * lets the login code run; see README, "Stand-ins"): only the members this program calls. */
package com.mathworks.internal.loginws.client.v2;

/** Where a client reaches the service: the endpoint and the proxy on the way. */
public class ClientConfiguration {
    private String fEndpoint;
    private String fProxyHost;
    private int fProxyPort = -1;
    private String fProxyUser;
    private String fProxyPassword;

    public void setEndpoint(String endpoint) {
        fEndpoint = endpoint;
    }

    public void setProxyHost(String proxyHost) {
        fProxyHost = proxyHost;
    }

    public void setProxyPort(int proxyPort) {
        fProxyPort = proxyPort;
    }

    public void setProxyUser(String proxyUser) {
        fProxyUser = proxyUser;
    }

    public void setProxyPassword(String proxyPassword) {
        fProxyPassword = proxyPassword;
    }
}
