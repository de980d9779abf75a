/*
 * Holds a proxy host, port and optional user name and password, all fixed at construction with no
 * setters. Constructors taking the port as text pass it through parsePort, which maps null, empty
 * or non-numeric text to the -1 sentinel. hasValidProxySettings reads -1 as "no port", and
 * hasValidAuthenticationSettings needs both credentials non-empty.
 */
package com.mathworks.widgets.login;

/**
 * The (immutable) values to be applied in setting up any proxy for a {@link LoginServiceClient}.
 */
public class ProxySettings {

    private final String fHost;
    private final int fPort;
    private final String fUsername;
    private final String fPassword;

    /**
     * Port given as text, with no credentials, so hasValidAuthenticationSettings is false for such
     * an instance.
     */
    public ProxySettings(final String proxyHost, final String proxyPort) {
        this(proxyHost, proxyPort, null, null);
    }

    public ProxySettings(final String proxyHost,
                         final int proxyPort) {
        this(proxyHost, proxyPort, null, null);
    }

    public ProxySettings(final String proxyHost,
                         final String proxyPort,
                         final String proxyUsername,
                         final String proxyPassword) {
        // The text port is converted before delegating, so every instance stores an int port.
        this(proxyHost, parsePort(proxyPort), proxyUsername, proxyPassword);
    }

    public ProxySettings(final String proxyHost,
                         final int proxyPort,
                         final String proxyUsername,
                         final String proxyPassword) {
        fHost = proxyHost;
        fPort = proxyPort;
        fUsername = proxyUsername;
        fPassword = proxyPassword;
    }

    private static int parsePort(final String proxyPort) {
        // -1 doubles as the result for absent or unparsable input; for example "8080" gives 8080,
        // while "", null or "80a" all give -1.
        int port = -1;
        if (proxyPort != null && proxyPort.length() > 0) {
            try {
                final int strPort = Integer.parseInt(proxyPort);
                port = strPort;
            } catch (final NumberFormatException ex) {
                // Swallow exception, we just don't have a valid port
            }
        }
        return port;
    }

    public String getHost() {
        return fHost;
    }

    public int getPort() {
        return fPort;
    }

    public String getUsername() {
        return fUsername;
    }

    public String getPassword() {
        return fPassword;
    }

    /**
     * True only for a non-empty host together with a port other than the -1 sentinel.
     */
    public boolean hasValidProxySettings() {
        return (getHost() != null) && (getHost().length() > 0) && (getPort() != -1);
    }

    public boolean hasValidAuthenticationSettings() {
        return (getUsername() != null) && (getUsername().length() > 0) && (getPassword() != null)
            && (getPassword().length() > 0);
    }
}
