/*
 * Extends the client-string contract with a method returning an AWT Component invoker.
 */
package com.mathworks.widgets.login;

import java.awt.Component;

public interface LoginDialogClient extends LoginComponentClient
{
    Component getInvoker();

}
