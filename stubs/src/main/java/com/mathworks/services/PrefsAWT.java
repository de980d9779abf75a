/* Stand-in for the host's preference services: only the members this program calls. */
package com.mathworks.services;

import java.awt.Color;

/** Color preferences with a default. */
public final class PrefsAWT {
    private PrefsAWT() {
    }

    public static Color getColorPref(String key, Color defaultValue) {
        return Prefs.getColorPref(key, defaultValue);
    }
}
