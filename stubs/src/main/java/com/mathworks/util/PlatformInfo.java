/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

/** The platform this runs on, from the JVM's os.name. */
public final class PlatformInfo {
    private PlatformInfo() {
    }

    private static String os() {
        return System.getProperty("os.name", "").toLowerCase();
    }

    public static boolean isMacintosh() {
        return os().startsWith("mac");
    }

    public static boolean isWindows() {
        return os().startsWith("windows");
    }

    public static boolean isLinux() {
        return os().startsWith("linux");
    }

    public static boolean isUnix() {
        return !isWindows() && !isMacintosh();
    }

    public static boolean isXWindows() {
        return isUnix();
    }
}
