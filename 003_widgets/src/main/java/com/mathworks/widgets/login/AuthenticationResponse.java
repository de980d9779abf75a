package com.mathworks.widgets.login;

/**
 * The token the login web service issued and the account user name it was issued for.
 */
public class AuthenticationResponse implements LoginResponse {

    private final String fToken;
    private final String fMwaUserName;

    public AuthenticationResponse(final String token, final String mwaUserName) {
        fToken = token;
        fMwaUserName = mwaUserName;
    }

    public String getToken() {
        return fToken;
    }

    public String getMwaUserName() {
        return fMwaUserName;
    }
}
