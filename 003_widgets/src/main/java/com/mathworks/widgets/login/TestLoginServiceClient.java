package com.mathworks.widgets.login;

import com.mathworks.internal.loginws.client.v2.LoginReturn;
import com.mathworks.internal.loginws.client.v2.LoginServiceClient;

import java.rmi.RemoteException;

public class TestLoginServiceClient implements LoginServiceClient
{
    public static enum LoginResult
    {
        PASS, FAIL;
    }

    /**
     * Defaults to PASS when the no-argument constructor is used.
     */
    private LoginResult fLoginResult = LoginResult.PASS;

    public TestLoginServiceClient()
    {
    }

    public TestLoginServiceClient(LoginResult result)
    {
        fLoginResult = result;
    }

    /**
     * The user and password are ignored; the outcome depends only on the configured result.
     */
    public LoginReturn getLoginToken(String user, String passwd) throws RemoteException
    {
        return getLoginReturn();
    }

    private LoginReturn getLoginReturn()
    {
        LoginReturn lr = new LoginReturn();
        // PASS gives result 0 with a fixed token. FAIL gives result 1 and sets no token.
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
