/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

/** Writes diagnostics to the standard error stream. */
public final class Log {
    private Log() {
    }

    public static void printLn(String message) {
        System.err.println(message);
    }

    public static void logException(Throwable exception) {
        exception.printStackTrace();
    }
}
