package com.mathworks.widgets.login;

import java.util.Collection;

/**
 * Wrapper around the result of a token validation; the token is valid when there are no errors.
 */
public class ValidateResultWrapper extends LoginResultWrapper {
    public ValidateResultWrapper(final String iErrorMessage) {
        super(iErrorMessage);
        setErrors(null);
    }

    public ValidateResultWrapper(final String iErrorMessage, final Collection<WebServiceError> errors) {
        super(iErrorMessage);
        setErrors(errors);
    }

    /**
     * Validity depends only on getErrors() being null; the error message string is not consulted.
     */
    boolean isValid() {
        return getErrors() == null;
    }
}
