/* Stand-in for the host's preference services: only the members this program calls. */
package com.mathworks.services;

/** Keyboard preferences: delimiter matching and the key binding scheme, kept in Prefs. */
public final class KeyboardPrefs {
    private static final String MATCH_TYPING = "KeyboardDelimMatchWhileTyping";
    private static final String MATCH_MOUSING = "KeyboardDelimMatchWhileMousing";
    private static final String MATCH_TYPE_TYPING = "KeyboardDelimMatchTypeWhileTyping";
    private static final String MISMATCH_TYPE_TYPING = "KeyboardDelimMismatchTypeWhileTyping";
    private static final String MATCH_TYPE_MOUSING = "KeyboardDelimMatchTypeWhileMousing";
    private static final String MISMATCH_TYPE_MOUSING = "KeyboardDelimMismatchTypeWhileMousing";
    private static final String[] DELIM_KEYS = {MATCH_TYPING, MATCH_MOUSING, MATCH_TYPE_TYPING,
        MISMATCH_TYPE_TYPING, MATCH_TYPE_MOUSING, MISMATCH_TYPE_MOUSING};

    private KeyboardPrefs() {
    }

    public static boolean isDelimMatchingWhileTyping() {
        return Prefs.getBooleanPref(MATCH_TYPING, true);
    }

    public static boolean isDelimMatchingWhileMousing() {
        return Prefs.getBooleanPref(MATCH_MOUSING, true);
    }

    public static int getDelimMatchTypeWhileTyping() {
        return Prefs.getIntegerPref(MATCH_TYPE_TYPING, 1);
    }

    public static int getDelimMismatchTypeWhileTyping() {
        return Prefs.getIntegerPref(MISMATCH_TYPE_TYPING, 1);
    }

    public static int getDelimMatchTypeWhileMousing() {
        return Prefs.getIntegerPref(MATCH_TYPE_MOUSING, 1);
    }

    public static int getDelimMismatchTypeWhileMousing() {
        return Prefs.getIntegerPref(MISMATCH_TYPE_MOUSING, 1);
    }

    public static void registerForDelimMatchingPrefs(PrefListener listener) {
        for (String key : DELIM_KEYS) {
            Prefs.addListener(listener, key);
        }
    }

    /** Whether the event is a change of a delimiter matching preference. */
    public static boolean didDelimMatchingPrefChange(PrefEvent event) {
        for (String key : DELIM_KEYS) {
            if (key.equals(event.getPrefKey())) {
                return true;
            }
        }
        return false;
    }

    /** 1 for the Windows key bindings, 2 for Emacs, 3 for Macintosh. */
    public static int getEditorKeybindingScheme() {
        return Prefs.getIntegerPref("KeyboardEditorKeybindingScheme", 1);
    }
}
