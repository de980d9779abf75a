/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Font;

/**
 * A font size as the user gives it, in points. Java fonts here are sized in points too, so a size
 * is the same number in both.
 */
public final class FontSize {
    private final int fPoints;

    private FontSize(int points) {
        fPoints = points;
    }

    public static FontSize createFromJavaFont(Font font) {
        return new FontSize(font.getSize());
    }

    /** The size a user typed, such as "12"; null when the text is no positive whole number. */
    public static FontSize createFromPointSize(String text) {
        try {
            int points = Integer.parseInt(text.trim());
            return points > 0 ? new FontSize(points) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static FontSize createFromPoints(int points) {
        return new FontSize(points);
    }

    public int getJavaSize() {
        return fPoints;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FontSize && ((FontSize) o).fPoints == fPoints;
    }

    @Override
    public int hashCode() {
        return fPoints;
    }

    @Override
    public String toString() {
        return Integer.toString(fPoints);
    }
}
