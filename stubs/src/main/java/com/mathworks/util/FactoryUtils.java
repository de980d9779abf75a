/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

public final class FactoryUtils {
    private FactoryUtils() {
    }

    /** The folder that file choosers start in when nothing else is known: the working folder. */
    public static String getDirectorySeed() {
        return System.getProperty("user.dir");
    }
}
