package com.mathworks.widgets.login;

/**
 * The outcome a workflow reports: its status, the login response when it succeeded and the reason
 * when it failed.
 */
public class WorkFlowReturn {

    private final CompletionStatus fCompletionStatus;
    private final LoginResponse fLoginResponse;
    private final FailureType fFailureType;

    public WorkFlowReturn(final CompletionStatus completionStatus,
                          final LoginResponse loginResponse,
                          final FailureType failureType) {
        fCompletionStatus = completionStatus;
        fLoginResponse = loginResponse;
        fFailureType = failureType;
    }

    public CompletionStatus getCompletionStatus() {
        return fCompletionStatus;
    }

    public LoginResponse getLoginResponse() {
        return fLoginResponse;
    }

    public FailureType getFailureType() {
        return fFailureType;
    }
}
