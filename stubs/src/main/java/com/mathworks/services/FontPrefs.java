/* Stand-in for the host's preference services: only the members this program calls. */
package com.mathworks.services;

import java.awt.Font;

/**
 * The desktop's fonts, kept in Prefs as "Font" + component name, with the code font as default.
 * Point fonts and Java fonts are the same here: the screen is taken at 72 dots per inch.
 */
public final class FontPrefs {
    public static final Font DEFAULT_CODE_FONT = new Font(Font.MONOSPACED, Font.PLAIN, 12);

    private FontPrefs() {
    }

    public static Font getFontForComponent(String componentName) {
        return Prefs.getFontPref("Font" + componentName, DEFAULT_CODE_FONT);
    }

    public static void setFontForComponent(String componentName, Font font) {
        Prefs.setFontPref("Font" + componentName, font);
    }

    public static Font getJavaFont(String key, Font defaultFont) {
        return Prefs.getFontPref(key, defaultFont);
    }

    public static Font convertJavaToPointFont(Font font) {
        return font;
    }

    /** The listener hears of changes to the component's font. */
    public static void addFontListener(String componentName, PrefListener listener) {
        Prefs.addListener(listener, "Font" + componentName);
    }
}
