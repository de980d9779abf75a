/* Stand-in for the host's live-script file services: only the members this program calls. */
package com.mathworks.services.mlx;

/**
 * Whether the host's live editor can hold functions and classes. Both are available unless the
 * system property "com.mathworks.services.mlx.liveFunctions" or "...liveClasses" is "false".
 */
public final class MlxFileUtils {
    private MlxFileUtils() {
    }

    public static boolean areLiveFunctionsAvailable() {
        return !"false".equals(System.getProperty("com.mathworks.services.mlx.liveFunctions"));
    }

    public static boolean areLiveClassesAvailable() {
        return !"false".equals(System.getProperty("com.mathworks.services.mlx.liveClasses"));
    }
}
