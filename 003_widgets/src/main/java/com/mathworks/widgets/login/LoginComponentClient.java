/*
 * Lets a login client supply a client string through one method.
 */
package com.mathworks.widgets.login;

public interface LoginComponentClient
{
    String getClientString();

}
