/*
 * Factory returning a new ValidationConsumer on each request.
 */
package com.mathworks.widgets.login;

public interface ValidationConsumerFactory {

    ValidationConsumer createValidationConsumer();

}
