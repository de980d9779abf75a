/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.awt.Toolkit;

import javax.swing.UIManager;

/** Facts about the platform the program runs on, read from the JVM's system properties. */
public final class PlatformInfo {
    private static final String OS_NAME = System.getProperty("os.name", "");

    private PlatformInfo() {
    }

    public static boolean isMacintosh() {
        return OS_NAME.startsWith("Mac");
    }

    /** A Macintosh on an Intel (x86) processor. */
    public static boolean isIntelMac() {
        return isMacintosh() && System.getProperty("os.arch", "").matches("x86.*|amd64|i386");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("Linux");
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("Windows");
    }

    public static boolean isUnix() {
        return !isWindows() && !isMacintosh();
    }

    /** Whether the running Java is version 1.5 or later. */
    public static boolean isVersion15() {
        String v = System.getProperty("java.specification.version", "1.0");
        return !v.startsWith("1.") || Integer.parseInt(v.substring(2)) >= 5;
    }

    /** Unix desktops other than the Mac's run X Windows. */
    public static boolean isXWindows() {
        return !isWindows() && !isMacintosh();
    }

    /** Mac OS X 10.5 or later. */
    public static boolean isMacOSLeopardOrLater() {
        if (!isMacintosh()) {
            return false;
        }
        String[] parts = System.getProperty("os.version", "0").split("\\.");
        int major = Integer.parseInt(parts[0]);
        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        return major > 10 || (major == 10 && minor >= 5);
    }

    /** The Java platform's major version, such as 17. */
    public static int getVersion() {
        return Runtime.version().feature();
    }

    /** 0 for the Mac's appearance, 1 for the others. */
    public static int getAppearance() {
        return isMacintosh() ? 0 : 1;
    }

    /** The Windows look and feel without visual styles (the classic appearance). */
    public static boolean isWindowsClassicAppearance() {
        return isWindows() && !useWindowsXPAppearance();
    }

        /** The Windows look and feel with the XP visual styles switched on. */
    public static boolean useWindowsXPAppearance() {
        return isWindows() && "Windows".equals(UIManager.getLookAndFeel().getID())
                && Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
    }
}
