package com.mathworks.widgets.login;

/**
 * A strategy through which a workflow works with the login web service.
 */
public interface WebServiceStrategy {
}
