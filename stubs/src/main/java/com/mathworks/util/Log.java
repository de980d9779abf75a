/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The host's log, on java.util.logging. */
public final class Log {
    private static final Log INSTANCE = new Log();
    private static final Logger LOGGER = Logger.getLogger("com.mathworks");

    private Log() {
    }

    public static Log getInstance() {
        return INSTANCE;
    }

    public Logger getLogger() {
        return LOGGER;
    }

    public static boolean isLogging() {
        return LOGGER.isLoggable(Level.FINE);
    }

    public static void log(String message) {
        LOGGER.info(message);
    }

    public static void printLn(String message) {
        LOGGER.info(message);
    }

    public static void logException(Throwable t) {
        LOGGER.log(Level.WARNING, t.toString(), t);
    }

    public static void logThrowable(Throwable t) {
        logException(t);
    }
}
