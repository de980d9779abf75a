/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Records what the user did to the user interface, for the product's usage data. */
public final class UIEventLogger {
    private static final Logger LOGGER = Logger.getLogger(UIEventLogger.class.getName());

    private UIEventLogger() {
    }

    /** The component of that id, of that type, now has the property at the value. */
    public static void logStateChange(String id, Object source, String property, String type, String value) {
        LOGGER.log(Level.FINE, "{0} {1}: {2} = {3}", new Object[]{type, id, property, value});
    }
}
