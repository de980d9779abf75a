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

    /** True when the default locale's language is Chinese, Japanese or Korean. */
    public static boolean isCJK() {
        String language = Locale.getDefault().getLanguage();
        return language.equals(Locale.CHINESE.getLanguage()) || isJapanese()
               || language.equals(Locale.KOREAN.getLanguage());
    }
}
