/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;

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

    /**
     * A variant of the color that stands out as text on the background: the color darkened on a
     * light background, or lightened on a dark one, until their brightness differs by at least 125.
     */
    public static Color getContrastingForegroundVariant(Color background, Color color) {
        Color variant = color;
        for (int i = 0; i < 20 && Math.abs(brightness(variant) - brightness(background)) < 125; i++) {
            variant = isDark(background) ? variant.brighter() : variant.darker();
        }
        return variant;
    }

    private static int brightness(Color color) {
        return (299 * color.getRed() + 587 * color.getGreen() + 114 * color.getBlue()) / 1000;
    }

    /** Black on a light color, white on a dark one. */
    public static Color getBlackOrWhiteContrasting(Color background) {
        return background != null && isDark(background) ? Color.WHITE : Color.BLACK;
    }

    /** Whether the color is closer to black than to white. */
    public static boolean isDark(Color color) {
        return (299 * color.getRed() + 587 * color.getGreen() + 114 * color.getBlue()) / 1000 < 128;
    }

    /**
     * A color chosen for a light scheme, as it should show in the current scheme, whose control
     * color is given: kept on a light scheme, its brightness turned over on a dark one.
     */
    public static Color convertToCurrentColorScheme(Color color, Color control) {
        if (control == null || !isDark(control)) {
            return color;
        }
        return new Color(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
    }

    /** The background of a selection in a component that does not have the focus. */
    public static Color getUnfocusedSelectionBackgroundColor(java.awt.Component component) {
        Color c = javax.swing.UIManager.getColor("Table.selectionInactiveBackground");
        return c != null ? c : new Color(212, 212, 212);
    }

    /** The text color of a selection in a component that does not have the focus. */
    public static Color getUnfocusedSelectionForegroundColor(java.awt.Component component) {
        Color c = javax.swing.UIManager.getColor("Table.selectionInactiveForeground");
        return c != null ? c : component.getForeground();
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

    /** The background of a heading over the component: its own background, a little darker. */
    public static Color getDarkenedHeadingBackground(Component component) {
        Color c = component.getBackground();
        return new Color(c.getRed() * 85 / 100, c.getGreen() * 85 / 100, c.getBlue() * 85 / 100);
    }

    /** The text color of such a heading: the component's own. */
    public static Color getDarkenedHeadingForeground(Component component) {
        return component.getForeground();
    }
}
