/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import javax.swing.ImageIcon;

/**
 * Icons for the screen's resolution. Java 9 and later scale Swing for high-resolution screens
 * themselves, so an icon stays as it is.
 */
public final class IconUtils {
    private IconUtils() {
    }

    public static ImageIcon scaleForDPI(ImageIcon icon) {
        return icon;
    }
}
