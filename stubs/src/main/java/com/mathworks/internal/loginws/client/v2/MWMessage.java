/* Stand-in for the sign-in web service client of the host (a plain stand-in on this machine that
 * lets the login code run; see README, "Stand-ins"): only the members this program calls. */
package com.mathworks.internal.loginws.client.v2;

/** One message of the service's answer. */
public class MWMessage {
    private final String fCode;
    private final String fDescription;
    private final String fName;
    private final String fSeverity;

    public MWMessage(String code, String description, String name, String severity) {
        fCode = code;
        fDescription = description;
        fName = name;
        fSeverity = severity;
    }

    public String getCode() {
        return fCode;
    }

    public String getDescription() {
        return fDescription;
    }

    public String getName() {
        return fName;
    }

    public String getSeverity() {
        return fSeverity;
    }
}
