/*
 * Answers login service calls locally, with fixed results chosen by a PASS or FAIL setting and no
 * remote call. getLoginToken ignores the user and password and returns a fresh LoginReturn built
 * by getLoginReturn, and validate accepts a token only when it equals the token that
 * getLoginReturn issues.
 */
package com.mathworks.widgets.login;

import com.mathworks.internal.loginws.client.v2.LoginReturn;
import com.mathworks.internal.loginws.client.v2.LoginServiceClient;
import com.mathworks.internal.loginws.client.v2.ValidateReturn;

import java.rmi.RemoteException;

public class TestLoginServiceClient implements LoginServiceClient
{
    public static enum LoginResult
    {
        PASS, FAIL;
    }

    /**
     * Stays PASS when the no-argument constructor is used.
     */
    private LoginResult fLoginResult = LoginResult.PASS;

    public TestLoginServiceClient()
    {
    }

    public TestLoginServiceClient(LoginResult result)
    {
        fLoginResult = result;
    }

    public LoginReturn getLoginToken(String user, String passwd) throws RemoteException
    {
        return getLoginReturn();
    }

    /**
     * Only the token this client issues is valid, and only while it is set to PASS.
     */
    public ValidateReturn validate(String token, String clientString, String locale, String clientVersion)
    {
        ValidateReturn vr = new ValidateReturn();
        boolean valid = token != null && token.equals(getLoginReturn().getToken());
        // Result code 0 marks success and 1 failure, the same codes getLoginReturn uses.
        vr.setResult(valid ? 0 : 1);
        vr.setIsValid(valid);
        return vr;
    }

    private LoginReturn getLoginReturn()
    {
        LoginReturn lr = new LoginReturn();
        switch (fLoginResult) {
        case FAIL:
            lr.setResult(1);
            break;
        case PASS:
            lr.setResult(0);
            lr.setToken("kdjfoSJFljflwjfietowoewikdjgdljjl");
            break;
        }
        return lr;
    }

}
