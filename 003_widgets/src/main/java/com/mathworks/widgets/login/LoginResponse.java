/*
 * Exposes a login result as a token and an account user name.
 */
package com.mathworks.widgets.login;

public interface LoginResponse {
    String getToken();
    String getMwaUserName();
}
