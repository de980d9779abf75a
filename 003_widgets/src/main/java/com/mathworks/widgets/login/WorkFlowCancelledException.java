package com.mathworks.widgets.login;

/**
 * The workflow was cancelled before its next step.
 */
class WorkFlowCancelledException extends Exception {
}
