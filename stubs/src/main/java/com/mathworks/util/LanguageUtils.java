/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.Locale;

public final class LanguageUtils {
    private LanguageUtils() {
    }

    /** True when the default locale's language is Japanese. */
    public static boolean isJapanese() {
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    }
}
