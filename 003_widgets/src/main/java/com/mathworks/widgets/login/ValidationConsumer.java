/*
 * A login dialog consumer that can also report whether a display exists.
 */
package com.mathworks.widgets.login;

public interface ValidationConsumer extends LoginDialogConsumer {

    boolean hasDisplay();

}
