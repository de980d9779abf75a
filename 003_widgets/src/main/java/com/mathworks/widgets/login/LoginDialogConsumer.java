/*
 * Supplies the invoking component that each login dialog is created with.
 */
package com.mathworks.widgets.login;

import java.awt.Component;

public interface LoginDialogConsumer {
    Component getInvoker();
}
