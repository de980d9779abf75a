package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The preferences of variable highlighting, in the program's preference store. */
public final class VariableHighlightPrefs {
    static final String ENABLED_KEY = "Editor.VariableHighlighting.Enabled";
    static final String AUTOMATIC_KEY = "Editor.VariableHighlighting.Automatic";
    static final String COLOR_KEY = "Editor.VariableHighlighting.Color";
    private static final String[] KEYS = {ENABLED_KEY, AUTOMATIC_KEY, COLOR_KEY};
    private static final Color DEFAULT_COLOR = new Color(0xD9, 0xE6, 0xFA);

    private static final Map<ActionListener, PrefListener> sListeners = new ConcurrentHashMap<ActionListener, PrefListener>();

    private VariableHighlightPrefs() {
    }

    /** Whether variables are highlighted at all. */
    public static boolean isVariableHighlightingEnabled() {
        return Prefs.getBooleanPref(ENABLED_KEY, true);
    }

    /** Whether the instances of the variable under the caret are highlighted without being asked for. */
    public static boolean isAutoHighlighting() {
        return Prefs.getBooleanPref(AUTOMATIC_KEY, true);
    }

    public static Color getPreferredHighlightColor() {
        return Prefs.getColorPref(COLOR_KEY, DEFAULT_COLOR);
    }

    /** The listener is told when any of these preferences changes, with its key as the command. */
    public static void addSettingChangeListener(final ActionListener listener) {
        PrefListener prefListener = new PrefListener() {
            public void prefChanged(PrefEvent event) {
                listener.actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, event.getPrefKey()));
            }
        };
        sListeners.put(listener, prefListener);
        for (String key : KEYS) {
            Prefs.addListener(prefListener, key);
        }
    }

    public static void removeSettingChangeListener(ActionListener listener) {
        PrefListener prefListener = sListeners.remove(listener);
        if (prefListener != null) {
            for (String key : KEYS) {
                Prefs.removeListener(prefListener, key);
            }
        }
    }
}
