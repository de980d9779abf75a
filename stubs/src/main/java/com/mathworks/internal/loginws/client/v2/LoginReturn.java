/* Stand-in for the sign-in web service client of the host (a plain stand-in on this machine that
 * lets the login code run; see README, "Stand-ins"): only the members this program calls. */
package com.mathworks.internal.loginws.client.v2;

/** The answer to a login: result 0 with a token, or another result with messages. */
public class LoginReturn {
    private int fResult;
    private String fToken;
    private ArrayOfMWMessage fMessages;

    public int getResult() {
        return fResult;
    }

    public void setResult(int result) {
        fResult = result;
    }

    public String getToken() {
        return fToken;
    }

    public void setToken(String token) {
        fToken = token;
    }

    public ArrayOfMWMessage getMessages() {
        return fMessages;
    }

    public void setMessages(ArrayOfMWMessage messages) {
        fMessages = messages;
    }
}
