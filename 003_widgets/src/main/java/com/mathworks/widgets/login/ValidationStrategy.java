/*
 * Provides the consumer, persistence, login handler, and authentication and validation steps that
 * ValidationWorkFlow drives, and receives its final WorkFlowReturn.
 */
package com.mathworks.widgets.login;

public interface ValidationStrategy extends WebServiceStrategy {

    boolean forceNewAuthentication();

    void doAuthentication(AuthenticationListener authenticationListener);

    LoginPersistenceStrategy getLoginPersistenceStrategy();

    ValidationConsumer getValidationConsumer();

    UniversalLoginHandler getUniversalLoginHandler();

    void doValidation(AuthenticationResponse authenticationResponse, ValidationListener validationListener);

    void workFlowComplete(WorkFlowReturn workFlowReturn);

    String getValidationCriteria();

}
