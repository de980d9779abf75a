/*
 * Persists the find panel's state in Prefs: the three option bits as separate booleans and up to
 * 20 entries each for the search and replace histories. The options use the same bits as FindPanel
 * (1 match case, 2 wrap around, 4 whole word). The save method writes everything at once, while
 * the getters read each part back separately.
 */
package com.mathworks.widgets.find;

import com.mathworks.services.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the find options and the search and replace history in the preferences.
 */
public final class FindPrefs {
    private static final String PREF_MATCH_CASE = "ReplaceMatchCase";
    private static final String PREF_WRAP_AROUND = "ReplaceWordWrap";
    private static final String PREF_WHOLE_WORD = "ReplaceWholeWord";
    private static final String PREF_SEARCH_TEXT = "ReplaceSearchText";
    private static final String PREF_REPLACE_TEXT = "ReplaceText";

    private static final boolean MATCH_CASE_DEFAULT = false;
    private static final boolean WHOLE_WORD_DEFAULT = false;
    private static final boolean WRAP_AROUND_DEFAULT = true;

    private FindPrefs() {
    }

    static void save(final int options,
                     final List<String> searchHistory,
                     final List<String> replaceHistory
    ) {
        // Each key gets its own bit test, so a mask of 3 stores match case and wrap around as true
        // and whole word as false.
        Prefs.setBooleanPref(PREF_MATCH_CASE, (options & 1) != 0);
        Prefs.setBooleanPref(PREF_WHOLE_WORD, (options & 4) != 0);
        Prefs.setBooleanPref(PREF_WRAP_AROUND, (options & 2) != 0);
        writeHistoryList(PREF_SEARCH_TEXT, searchHistory);
        writeHistoryList(PREF_REPLACE_TEXT, replaceHistory);
    }

    public static List<String> getSearchHistory() {
        return readHistoryList(PREF_SEARCH_TEXT);
    }

    public static List<String> getReplaceHistory() {
        return readHistoryList(PREF_REPLACE_TEXT);
    }

    private static List<String> readHistoryList(final String prefix) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            // Key suffixes skip 1: the first entry uses the bare prefix and later ones append 2
            // through 20, e.g. ReplaceSearchText, then ReplaceSearchText2.
            final String s = (i == 0) ? "" : String.valueOf(i + 1);
            // Always keep at least the first item, even if it seems to be empty
            final String historyItem = Prefs.getStringPref(prefix + s, "");
            // Empty entries after the first are skipped, so blank slots left by a shorter saved
            // list disappear on reading.
            if (historyItem.length() > 0 || result.isEmpty()) {
                result.add(historyItem);
            }
        }
        if (result.isEmpty()) {
            result.add("");
        }
        return result;
    }

    private static void writeHistoryList(final String prefix, final List<String> historyList) {
        for (int i = 0; i < 20; i++) {
            final String s = (i == 0) ? "" : String.valueOf(i + 1);
            // Slots past the end of the list are written as empty, clearing entries from a longer
            // earlier save; entries beyond the twentieth are not stored.
            Prefs.setStringPref(prefix + s, i < historyList.size() ? historyList.get(i) : "");
        }
    }

    public static int getOptions() {
        int options = 0;
        if (Prefs.getBooleanPref(PREF_MATCH_CASE, MATCH_CASE_DEFAULT)) {
            options += 1;
        }
        if (Prefs.getBooleanPref(PREF_WHOLE_WORD, WHOLE_WORD_DEFAULT)) {
            options += 4;
        }
        // Wrap around defaults to true, so with no saved prefs the mask is 2.
        if (Prefs.getBooleanPref(PREF_WRAP_AROUND, WRAP_AROUND_DEFAULT)) {
            options += 2;
        }
        return options;
    }
}
