/* Stand-in for the sign-in web service client of the host (a plain stand-in on this machine that
 * lets the login code run; see README, "Stand-ins"): only the members this program calls. */
package com.mathworks.internal.loginws.client.v2;

/** The messages of an answer. */
public class ArrayOfMWMessage {
    private final MWMessage[] fMessages;

    public ArrayOfMWMessage(MWMessage... messages) {
        fMessages = messages;
    }

    public MWMessage[] getMessage() {
        return fMessages;
    }
}
