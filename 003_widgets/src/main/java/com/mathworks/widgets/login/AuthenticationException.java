package com.mathworks.widgets.login;

/**
 * No login token is stored, so the user has to log in.
 */
class AuthenticationException extends Exception {
}
