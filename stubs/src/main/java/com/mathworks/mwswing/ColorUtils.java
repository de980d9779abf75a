/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Color;

public final class ColorUtils {
    public static final Color HYPERLINK_HOVER_COLOR = Color.RED;

    private ColorUtils() {
    }

    /** Blue links on a light background, light blue ones on a dark background. */
    public static Color getContrastingHyperlinkColor(Color background) {
        if (background == null) {
            return Color.BLUE;
        }
        int luminance = (299 * background.getRed() + 587 * background.getGreen() + 114 * background.getBlue()) / 1000;
        return luminance < 128 ? new Color(153, 204, 255) : Color.BLUE;
    }

    /** The look and feel's text selection foreground. */
    public static Color getSelectionForegroundColor() {
        Color c = javax.swing.UIManager.getColor("TextPane.selectionForeground");
        return c != null ? c : Color.black;
    }

    /** The look and feel's text selection background. */
    public static Color getSelectionBackgroundColor() {
        Color c = javax.swing.UIManager.getColor("TextPane.selectionBackground");
        return c != null ? c : new Color(184, 207, 229);
    }
}
