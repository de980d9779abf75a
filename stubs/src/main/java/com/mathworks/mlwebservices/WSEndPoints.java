/* Stand-in for the host's web service addresses: only the members this program calls. No address
 * is fixed here: each is a system property, which points at this machine unless it is set. */
package com.mathworks.mlwebservices;

public final class WSEndPoints {
    public static final String LOGIN_PROPERTY = "com.mathworks.mlwebservices.login";
    public static final String SITE_PROPERTY = "com.mathworks.mlwebservices.site";

    private WSEndPoints() {
    }

    /** The login web service. */
    public static String getLoginWSEndPoint() {
        return System.getProperty(LOGIN_PROPERTY, getMathWorksEndPoint() + "/loginws");
    }

    /** The web site whose pages (account creation, forgotten password) the program links to. */
    public static String getMathWorksEndPoint() {
        return System.getProperty(SITE_PROPERTY, "http://localhost");
    }
}
