/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.awt.Color;

public final class HTMLUtils {
    private HTMLUtils() {
    }

    /** The colour as HTML writes it: red gives "#ff0000". */
    public static String convertColorToHex(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
