/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
    private StringUtils() {
    }

    /** True if the text holds the prefix at the offset. */
    public static boolean startsWith(String text, String prefix, int offset, boolean caseSensitive) {
        return text.regionMatches(!caseSensitive, offset, prefix, 0, prefix.length());
    }

    /** The start and end of the first match of the regular expression from the start offset, or {-1, -1}. */
    public static int[] findPattern(String regex, int start, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find(start) ? new int[]{matcher.start(), matcher.end()} : new int[]{-1, -1};
    }

    /** The text with every occurrence of the target replaced. */
    public static String replaceAllStrings(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }

    /** The text the given number of times over. */
    public static String repeat(String text, int times) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < times; i++) {
            result.append(text);
        }
        return result.toString();
    }
}
