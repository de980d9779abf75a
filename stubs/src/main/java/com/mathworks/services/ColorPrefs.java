/* Stand-in for the host's preference services: only the members this program calls. */
package com.mathworks.services;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The desktop's colors, kept in Prefs under their keys, with their defaults. */
public final class ColorPrefs {
    private static final Map<List<Object>, PrefListener> COLOR_LISTENERS = new HashMap<>();

    /** The syntax colors of M code. */
    public enum MatlabColor {
        KEYWORD("Colors_M_Keywords", new Color(0, 0, 255)),
        COMMENT("Colors_M_Comments", new Color(34, 139, 34)),
        STRING("Colors_M_Strings", new Color(160, 32, 240)),
        UNTERMINATED_STRING("Colors_M_UnterminatedStrings", new Color(178, 0, 0)),
        SYSTEM_COMMAND("Colors_M_SystemCommands", new Color(178, 140, 0)),
        ERROR("Colors_M_Errors", new Color(230, 0, 0)),
        WARNING("Colors_M_Warnings", new Color(255, 128, 0));

        private final String fKey;
        private final Color fDefault;

        MatlabColor(String key, Color defaultColor) {
            fKey = key;
            fDefault = defaultColor;
        }

        public String getKey() {
            return fKey;
        }

        public Color getDefaultColor() {
            return fDefault;
        }

        /** The color the preferences hold, or the default. */
        public Color getPreferredColor() {
            return Prefs.getColorPref(fKey, fDefault);
        }
    }

    private static final MatlabColor[] M_COLORS = {MatlabColor.KEYWORD, MatlabColor.COMMENT, MatlabColor.STRING,
        MatlabColor.UNTERMINATED_STRING, MatlabColor.SYSTEM_COMMAND, MatlabColor.ERROR};

    /** Keys of the M syntax colors: keywords, comments, strings, unterminated strings, system commands, errors. */
    public static final String[] M_CATEGORIES = new String[M_COLORS.length];
    /** Their defaults, in the same order. */
    public static final Color[] M_DEFAULT_COLORS = new Color[M_COLORS.length];

    static {
        for (int i = 0; i < M_COLORS.length; i++) {
            M_CATEGORIES[i] = M_COLORS[i].getKey();
            M_DEFAULT_COLORS[i] = M_COLORS[i].getDefaultColor();
        }
    }

    private static final String TEXT = "ColorsText";
    private static final String BACKGROUND = "ColorsBackground";
    private static final String AUTOFIX_BACKGROUND = "ColorsMLintAutoFixBackground";
    private static final String USE_AUTOFIX_BACKGROUND = "ColorsUseMLintAutoFixBackground";

    private ColorPrefs() {
    }

    /** The default color of a key, or null for a key that has none. */
    public static Color getDefaultColor(String key) {
        for (MatlabColor c : MatlabColor.values()) {
            if (c.getKey().equals(key)) {
                return c.getDefaultColor();
            }
        }
        switch (key) {
            case TEXT:
                return Color.black;
            case BACKGROUND:
                return Color.white;
            case AUTOFIX_BACKGROUND:
                return new Color(255, 228, 196);
            default:
                return null;
        }
    }

    public static Color getColorPref(String key) {
        return Prefs.getColorPref(key, getDefaultColor(key));
    }

    public static Color getTextColor() {
        return getColorPref(TEXT);
    }

    public static Color getBackgroundColor() {
        return getColorPref(BACKGROUND);
    }

    public static boolean isMLintAutoFixBackgroundEnabled() {
        return Prefs.getBooleanPref(USE_AUTOFIX_BACKGROUND, true);
    }

    /**
     * The listener hears of each change of a color whose key starts with the given key, as a
     * change of that key.
     */
    public static void addColorListener(String key, PrefListener listener) {
        PrefListener forward = e -> listener.prefChanged(new PrefEvent(e.getSource(), key, e.getNewValue()));
        synchronized (COLOR_LISTENERS) {
            COLOR_LISTENERS.put(Arrays.asList(key, listener), forward);
        }
        Prefs.addListener(forward, key);
    }

    public static void removeColorListener(String key, PrefListener listener) {
        PrefListener forward;
        synchronized (COLOR_LISTENERS) {
            forward = COLOR_LISTENERS.remove(Arrays.asList(key, listener));
        }
        if (forward != null) {
            Prefs.removeListener(forward, key);
        }
    }

    public static void addUseMLintAutoFixBackgroundListener(PrefListener listener) {
        Prefs.addListener(listener, USE_AUTOFIX_BACKGROUND);
    }

    public static void removeUseMLintAutoFixBackgroundListener(PrefListener listener) {
        Prefs.removeListener(listener, USE_AUTOFIX_BACKGROUND);
    }
}
