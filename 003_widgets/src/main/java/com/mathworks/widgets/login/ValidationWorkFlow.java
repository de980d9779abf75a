/*
 * Drives a login check on a background thread. It either forces a fresh login, or reads a saved
 * token and validates it, falling back to a new login when no token is stored or validation fails.
 * Each step is delegated to the ValidationStrategy, and outcomes go to its workFlowComplete as
 * SUCCEEDED, FAILED or CANCELLED. Steps synchronize on this object and stop once cancelWorkFlow
 * has set CANCELLED. Success and failure are reported from fresh threads that recheck that state
 * under the same lock, and login UI work is posted to the Swing event thread.
 */
package com.mathworks.widgets.login;

import javax.swing.SwingUtilities;

public class ValidationWorkFlow {

    /**
     * Only STARTED blocks startWorkFlow, so a NOT_STARTED or CANCELLED flow can be started again;
     * CANCELLED is checked before each later step.
     */
    private enum WorkFlowState { NOT_STARTED, STARTED, CANCELLED }

    private final ValidationStrategy fValidationStrategy;
    private WorkFlowState fWorkFlowState = WorkFlowState.NOT_STARTED;

    public ValidationWorkFlow(final ValidationStrategy validationStrategy) {
        // Checked only with assertions enabled; checkAuthenticatedAlready relies on the
        // persistence strategy being present.
        assert ((validationStrategy != null) && (validationStrategy.getLoginPersistenceStrategy() != null)) :
                "ValidationWorkFlow must be created with non-null ValidationStrategy and non-null " +
                "ValidationStrategy LoginPersistenceStrategy";
        fValidationStrategy = validationStrategy;
    }

    /**
     * A call made while STARTED does nothing. The work runs on a new thread, so the caller does
     * not wait for token reading, validation or login.
     */
    public synchronized void startWorkFlow() {
        if (!workFlowStarted()) {
            setWorkFlowState(WorkFlowState.STARTED);

            new Thread(new Runnable() {
                public void run() {
                    // A forced login logs out before the fresh authentication starts.
                    if (forceNewAuthentication()) {
                        logOut();
                        doAuthentication();
                    } else {
                        AuthenticationResponse authenticationResponse = null;
                        try {
                            authenticationResponse = checkAuthenticatedAlready();
                        } catch (AuthenticationException e) {
                            // No usable saved token, so the flow goes straight to a new login.
                            doAuthentication();
                            return;
                        } catch (WorkFlowCancelledException e) {
                            // Cancelled before the token was read; cancelWorkFlow has already
                            // reported, so nothing more is sent.
                            return;
                        }
                        doValidation(authenticationResponse);
                    }
                }
            }).start();
        }
    }

    public synchronized void cancelWorkFlow() {
        // Reports CANCELLED immediately. Later steps, including the success and failure reporters,
        // check the state and stop.
        setWorkFlowState(WorkFlowState.CANCELLED);
        // This report is sent unconditionally, even if a success or failure was already reported
        // earlier.
        workFlowComplete(CompletionStatus.CANCELLED, null, null);
    }

    private synchronized void setWorkFlowState(final WorkFlowState workFlowState) {
        fWorkFlowState = workFlowState;
    }

    private synchronized Object getWorkFlowState() {
        return fWorkFlowState;
    }

    private synchronized boolean workFlowStarted() {
        return getWorkFlowState() == WorkFlowState.STARTED;
    }

    private synchronized boolean workFlowCancelled() {
        return getWorkFlowState() == WorkFlowState.CANCELLED;
    }

    private void workFlowComplete(final CompletionStatus completionStatus,
                                  final LoginResponse loginResponse,
                                  final FailureType failureType) {
        fValidationStrategy.workFlowComplete(new WorkFlowReturn(completionStatus, loginResponse, failureType));
    }

    private boolean forceNewAuthentication() {
        return fValidationStrategy.forceNewAuthentication();
    }

    /**
     * A consumer without a display cannot host a login dialog, and doAuthentication then fails
     * early.
     */
    private boolean canAuthenticate() {
        return fValidationStrategy.getValidationConsumer().hasDisplay();
    }

    /**
     * Returns a response built from a non-empty saved token plus the saved user name. It throws
     * AuthenticationException for a null or empty token, and WorkFlowCancelledException if the
     * flow is already cancelled.
     */
    private synchronized AuthenticationResponse checkAuthenticatedAlready() throws AuthenticationException, WorkFlowCancelledException {
        if (workFlowCancelled()) {
            throw new WorkFlowCancelledException();
        }

        String token =
                fValidationStrategy.getLoginPersistenceStrategy().readLoginToken();
        if ((token != null) && (token.length() > 0)) {
            return new AuthenticationResponse(token, fValidationStrategy.getLoginPersistenceStrategy().readMwaUserName());
        }
        throw new AuthenticationException();
    }

    private synchronized void doAuthentication() {
        if (workFlowCancelled()) {
            return;
        }
        // With no display, no login can be shown, so the flow ends as FAILED with NOT_SUPPORTED.
        if (!canAuthenticate()) {
            workFlowComplete(CompletionStatus.FAILED, null, FailureType.NOT_SUPPORTED);
            return;
        }

        // The strategy's login UI starts on the EDT after this lock is released; its result comes
        // back through WorkFlowAuthenticationListener.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fValidationStrategy.doAuthentication(new WorkFlowAuthenticationListener());
            }
        });
    }

    private class WorkFlowAuthenticationListener implements AuthenticationListener {

        public void authenticated(final AuthenticationResponse authenticationResponse) {
            // After a fresh login the handler's login is closed on the EDT and success is reported
            // directly; the new token is not validated again.
            closeLogin();
            doValidationSuccess(authenticationResponse);
        }

        public void notAuthenticated() {
            // A failed or declined login ends the flow with AUTHENTICATION_FAILURE and is not
            // retried.
            doValidationFailure(FailureType.AUTHENTICATION_FAILURE);
        }
    }

    private synchronized void doValidation(final AuthenticationResponse authenticationResponse) {
        if (workFlowCancelled()) {
            return;
        }

        // The strategy calls back into WorkFlowValidationListener, possibly on another thread.
        fValidationStrategy.doValidation(authenticationResponse, new WorkFlowValidationListener());
    }

    private class WorkFlowValidationListener implements ValidationListener {

        public void valid(final AuthenticationResponse authenticationResponse) {
            doValidationSuccess(authenticationResponse);
        }

        /**
         * A rejected saved token leads to a logout and a new login, and the result of that login
         * then ends the flow.
         */
        public void notValid() {
            logOut();
            doAuthentication();
        }
    }

    private static void logOut() {
        new LogOut().logOutMWA();
    }

    private void closeLogin() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fValidationStrategy.getUniversalLoginHandler().closeLogin();
            }
        });
    }

    /**
     * A new thread waits for this object's lock, so the caller does not; the cancelled check
     * inside the lock stops a success report from following a cancellation.
     */
    private void doValidationSuccess(final LoginResponse loginResponse) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (ValidationWorkFlow.this) {
                    if (!workFlowCancelled()) {
                        workFlowComplete(CompletionStatus.SUCCEEDED, loginResponse, null);
                    }
                }
            }
        }).start();
    }

    /**
     * Same pattern as doValidationSuccess, but reports FAILED with the given failure type.
     */
    private void doValidationFailure(final FailureType failureType) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (ValidationWorkFlow.this) {
                    if (!workFlowCancelled()) {
                        workFlowComplete(CompletionStatus.FAILED, null, failureType);
                    }
                }
            }
        }).start();
    }
}
