/*
 * Holds a login result as either a token or a list of web service errors. Each constructor fills
 * one and leaves the other null.
 */
package com.mathworks.widgets.login;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LoginResultWrapper {

    protected String fToken;
    protected List<WebServiceError> fWebServiceErrors;

    LoginResultWrapper() {
        setToken(null);
    }

    LoginResultWrapper(final String token) {
        setToken(token);
    }

    LoginResultWrapper(final Collection<WebServiceError> errors) {
        setErrors(errors);
    }

    protected void setToken(final String token) {
        fToken = token;
    }

    String getToken() {
        return fToken;
    }

    protected void setErrors(final Collection<WebServiceError> errors) {
        if (errors != null) {
            // Copies the collection so later changes to the caller's collection do not reach this
            // result.
            fWebServiceErrors = new ArrayList<>(errors.size());
            fWebServiceErrors.addAll(errors);
        } else {
            fWebServiceErrors = null;
        }
    }

    List<WebServiceError> getErrors() {
        // Returns a read-only view, or null when no errors were set.
        return fWebServiceErrors != null ? Collections.unmodifiableList(fWebServiceErrors) : null;
    }

}
