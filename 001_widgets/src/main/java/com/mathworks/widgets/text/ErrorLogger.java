package com.mathworks.widgets.text;

import com.mathworks.util.Log;

/**
 * Logs the exceptions that editor code catches and goes on from. They are logged only while the
 * editor library's debug switch, the system property netbeans.debug.exceptions, is true.
 */
public final class ErrorLogger {
    private static final ErrorLogger LOGGER = new ErrorLogger();

    private ErrorLogger() {
    }

    public static ErrorLogger getLogger() {
        return LOGGER;
    }

    public void nbDebugLog(Throwable t) {
        if (Boolean.getBoolean("netbeans.debug.exceptions")) {
            Log.logException(t);
        }
    }
}
