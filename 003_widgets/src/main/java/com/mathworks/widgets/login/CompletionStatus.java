package com.mathworks.widgets.login;

/**
 * How a validation workflow ended.
 */
public enum CompletionStatus {
    SUCCEEDED,
    FAILED,
    CANCELLED
}
