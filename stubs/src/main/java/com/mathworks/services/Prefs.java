/* Stand-in for the host's services library: only the members this program calls. Preferences are
 * kept in memory for the life of the program. */
package com.mathworks.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Prefs {
    private static final Map<String, Object> sValues = new ConcurrentHashMap<>();

    private Prefs() {
    }

    public static boolean getBooleanPref(String name, boolean defaultValue) {
        Object value = sValues.get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static void setBooleanPref(String name, boolean value) {
        sValues.put(name, value);
    }
}
