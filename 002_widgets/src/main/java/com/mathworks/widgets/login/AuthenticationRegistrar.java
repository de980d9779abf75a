package com.mathworks.widgets.login;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.Validate;

/**
 * AuthenticationRegistrar provides a central registry of AuthenticationListeners
 * and an entry point through which the Authentication state of MATLAB is
 * communicated to them.
 *
 */
public class AuthenticationRegistrar
{
    /**
     * The set is synchronized so listeners can be added or removed from any thread. Because it is
     * a Set, a listener registered twice is notified once.
     */
    private static Set<AuthenticationListener> sAuthenticationListeners = Collections.synchronizedSet(new HashSet<AuthenticationListener>());

    /**
     * This class has only static members and is never instantiated.
     */
    private AuthenticationRegistrar()
    {
        super();
    }
    
    /**
     * Registers a new AuthenticationListeners for Authentication change notices
     *
     * @param new_al an AuthenticationListener to register
     */
    public static void addAuthenticationListener(AuthenticationListener new_al)
    {
        Validate.notNull(new_al, "Cannot add null Authentication Listener.");
        sAuthenticationListeners.add(new_al);
    }

    /**
     * Clear an AuthenticationListeners from notices
     *
     * @param al a registered AuthenticationListener to be removed
     */
    public static void removeAuthenticationListener(AuthenticationListener al)
    {
        Validate.notNull(al, "Cannot remove null Authentication Listener.");
        sAuthenticationListeners.remove(al);
    }
    
    /**
     * Calls <code>notifyAuthenticationListeners</code> with a null AuthenticationListener 
     * @param authenticationResponse a new AuthenticationResponse for the newly authenticated user.
     */
    public static void notifyAllAuthenticationListeners(AuthenticationResponse authenticationResponse)
    {
        // A null exclusion means every registered listener is notified.
        notifyAuthenticationListeners(authenticationResponse, null);
    }

    /**
     * Calls <code>notifyAuthenticationListeners</code> with an exclude AuthenticationListener 
     * @param authenticationResponse a new AuthenticationResponse for the newly authenticated user.
     * @param al an {@link AuthenticationListener} from which to not dispatch the event  
     */
    public static void notifyOtherAuthenticationListeners(AuthenticationResponse authenticationResponse, AuthenticationListener al)
    {
        notifyAuthenticationListeners(authenticationResponse, al);
    }

    /**
     * Notifies all Authentication listeners that a new user is being authenticated.
     * Checks to make sure the token is valid and does not dispatch the messages 
     * to an optional source AuthenticationListener, if provided.
     *
     * @param authenticationResponse an {@link AuthenticationResponse} containing information about the new user.
     * @param sourceAuthenticationListener an optional excluded {@link AuthenticationListener}
     */
    private static void notifyAuthenticationListeners(final AuthenticationResponse authenticationResponse, final AuthenticationListener sourceAuthenticationListener)
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                // Iterates over a snapshot. A listener may add or remove listeners during dispatch
                // without disturbing this loop; such changes apply from the next notification on.
                for(AuthenticationListener al : new ArrayList<AuthenticationListener>(sAuthenticationListeners))
                {
                    // The excluded listener is matched by equals, not identity. This is normally
                    // the listener that triggered the change.
                    if (al == null || (sourceAuthenticationListener != null && al.equals(sourceAuthenticationListener)))
                    {
                        continue;
                    } 
                    else if (isAuthenticated(authenticationResponse))
                    {
                        // Any response with a non-empty token counts as authenticated. A null
                        // response or a missing or empty token sends notAuthenticated instead.
                        al.authenticated(authenticationResponse);
                    }
                    else
                    {
                        al.notAuthenticated();
                    }
                }
            }
        };

        // Listeners always run on the event dispatch thread. A caller already on it gets
        // synchronous delivery. Other callers return before any listener has run.
        if (SwingUtilities.isEventDispatchThread())
        {
            r.run();
        }
        else SwingUtilities.invokeLater(r);
    }

    /**
     * Checks that the <code>LoginResponse</code> contains a non-null, 
     * non-empty Authentication token
     *
     * @param authenticationResponse a {@link LoginResponse} containing information about the new user.
     * @return true if the resolved response contains an authenticated user token; false otherwise
     */
    private static boolean isAuthenticated(LoginResponse authenticationResponse)
    {
        // Both a null token and an empty token count as not authenticated.
        return  authenticationResponse != null &&
                authenticationResponse.getToken() != null &&
                !authenticationResponse.getToken().isEmpty();
    }
}
