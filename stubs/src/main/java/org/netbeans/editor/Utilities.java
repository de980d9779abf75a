/* Stand-in for the old NetBeans editor library: only the members this program calls. */
package org.netbeans.editor;

public class Utilities {
    /** True on Mac OS X. */
    public static boolean isOSX() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }
}
