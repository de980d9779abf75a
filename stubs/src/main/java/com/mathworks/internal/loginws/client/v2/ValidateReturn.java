/* Stand-in for the sign-in web service client of the host (a plain stand-in on this machine that
 * lets the login code run; see README, "Stand-ins"): only the members this program calls. */
package com.mathworks.internal.loginws.client.v2;

/** The answer to a token check: result 0 and valid, or another answer with messages. */
public class ValidateReturn {
    private int fResult;
    private boolean fIsValid;
    private ArrayOfMWMessage fMessages;

    public int getResult() {
        return fResult;
    }

    public void setResult(int result) {
        fResult = result;
    }

    public boolean getIsValid() {
        return fIsValid;
    }

    public void setIsValid(boolean isValid) {
        fIsValid = isValid;
    }

    public ArrayOfMWMessage getMessages() {
        return fMessages;
    }

    public void setMessages(ArrayOfMWMessage messages) {
        fMessages = messages;
    }
}
