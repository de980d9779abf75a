/* Stand-in for the sign-in web service client of the host (a plain stand-in on this machine that
 * lets the login code run; see README, "Stand-ins"): only the members this program calls. */
package com.mathworks.internal.loginws.client.v2;

import java.rmi.RemoteException;

/** A client of the sign-in web service. */
public interface LoginServiceClient {

    /** Asks for a login token for the user name and password. */
    LoginReturn getLoginToken(String user, String password) throws RemoteException;

    /** Asks whether the token is valid. */
    ValidateReturn validate(String token, String clientString, String locale, String clientVersion)
            throws RemoteException;
}
