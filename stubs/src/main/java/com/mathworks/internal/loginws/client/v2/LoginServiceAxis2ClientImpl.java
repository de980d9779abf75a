/* Stand-in for the sign-in web service client of the host (a plain stand-in on this machine that
 * lets the login code run; see README, "Stand-ins"): only the members this program calls. */
package com.mathworks.internal.loginws.client.v2;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.axis2.AxisFault;

/**
 * The service's client. No sign-in service is reachable here, and this stand-in holds no accounts
 * and issues no tokens: it refuses every login and every token, and says so in its messages.
 */
public class LoginServiceAxis2ClientImpl implements LoginServiceClient {
    private final String fEndpoint;
    private final ClientConfiguration fConfiguration;
    private String fClientString;
    private String fLocale;

    /** Fails as a web service client does when the endpoint is no URL. */
    public LoginServiceAxis2ClientImpl(String endpoint, ClientConfiguration configuration) throws AxisFault {
        try {
            new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new AxisFault("Not a web service endpoint: " + endpoint, e);
        }
        fEndpoint = endpoint;
        fConfiguration = configuration;
    }

    public void setClientString(String clientString) {
        fClientString = clientString;
    }

    public void setLocale(String locale) {
        fLocale = locale;
    }

    public LoginReturn getLoginToken(String user, String password) {
        LoginReturn refused = new LoginReturn();
        refused.setResult(1);
        refused.setMessages(refusal("The email address or password is not recognized."));
        return refused;
    }

    public ValidateReturn validate(String token, String clientString, String locale, String clientVersion) {
        ValidateReturn refused = new ValidateReturn();
        refused.setResult(1);
        refused.setIsValid(false);
        refused.setMessages(refusal("The login token is not valid. Log in again."));
        return refused;
    }

    private static ArrayOfMWMessage refusal(String description) {
        return new ArrayOfMWMessage(new MWMessage("1", description, "REFUSED", "ERROR"));
    }
}
