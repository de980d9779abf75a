/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.GraphicsEnvironment;

public final class FontUtils {
    private static final int[] STANDARD_SIZES = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};

    private FontUtils() {
    }

    /** The names of the font families installed on this machine. */
    public static String[] getFontNames() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    /** The style names, indexed by the Font style value: plain, bold, italic, bold italic. */
    public static String[] getFontStyles() {
        return new String[]{"Plain", "Bold", "Italic", "Bold Italic"};
    }

    public static FontSize[] getStandardSizes() {
        FontSize[] sizes = new FontSize[STANDARD_SIZES.length];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = FontSize.createFromPoints(STANDARD_SIZES[i]);
        }
        return sizes;
    }
}
