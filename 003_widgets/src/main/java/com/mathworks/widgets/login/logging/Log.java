/*
 * Gives the login classes one shared logger, made once when the class loads, so every getInstance
 * caller logs through the same named Logger.
 */
package com.mathworks.widgets.login.logging;

import java.util.logging.Logger;

/**
 * The log of the login classes.
 */
public final class Log {

    private static final Log INSTANCE = new Log();

    private final Logger fLogger = Logger.getLogger("com.mathworks.widgets.login");

    private Log() {
    }

    public static Log getInstance() {
        return INSTANCE;
    }

    public Logger getLogger() {
        return fLogger;
    }
}
