/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

/**
 * Sizes for the screen's resolution. Java 9 and later scale Swing for high-resolution screens
 * themselves, so a size given in 96 dpi pixels stays as it is.
 */
public final class ResolutionUtils {
    private ResolutionUtils() {
    }

    public static int scaleSize(int size) {
        return size;
    }
}
