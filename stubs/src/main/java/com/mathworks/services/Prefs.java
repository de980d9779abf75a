/* Stand-in for the host's preference services: only the members this program calls. */
package com.mathworks.services;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The preferences: typed values under string keys, kept in memory and in the file "prefs.properties"
 * of the preference folder. That folder is the system property "com.mathworks.services.prefsdir",
 * or ".widgets-prefs" in the user's home. A listener added for a key hears of changes to that key
 * and to every key that starts with it.
 */
public final class Prefs {
    public static final String DIRECTORY_PROPERTY = "com.mathworks.services.prefsdir";
    private static final String FILE_NAME = "prefs.properties";

    private static Properties sValues;
    private static File sLoadedFrom;
    private static final Map<PrefListener, List<String>> LISTENERS = new LinkedHashMap<>();

    private Prefs() {
    }

    /** The preference folder (made if missing). */
    public static String getPropertyDirectory() {
        String dir = System.getProperty(DIRECTORY_PROPERTY);
        File f = dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".widgets-prefs");
        f.mkdirs();
        return f.getPath();
    }

    /** A file or folder of that name in the preference folder. */
    public static String getPropertyDirectory(String name) {
        return new File(getPropertyDirectory(), name).getPath();
    }

    private static synchronized Properties values() {
        File file = new File(getPropertyDirectory(), FILE_NAME);
        if (sValues == null || !file.equals(sLoadedFrom)) {
            sValues = new Properties();
            sLoadedFrom = file;
            if (file.isFile()) {
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    sValues.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
        return sValues;
    }

    private static void store() {
        try (OutputStream out = Files.newOutputStream(sLoadedFrom.toPath())) {
            sValues.store(out, "preferences");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + sLoadedFrom, e);
        }
    }

    private static void set(String key, String value, Object typed) {
        synchronized (Prefs.class) {
            values().setProperty(key, value);
            store();
        }
        fire(key, typed);
    }

    private static String get(String key) {
        synchronized (Prefs.class) {
            return values().getProperty(key);
        }
    }

    public static boolean exists(String key) {
        return get(key) != null;
    }

    public static void remove(String key) {
        synchronized (Prefs.class) {
            if (values().remove(key) == null) {
                return;
            }
            store();
        }
        fire(key, null);
    }

    public static boolean getBooleanPref(String key) {
        return getBooleanPref(key, false);
    }

    public static boolean getBooleanPref(String key, boolean defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public static void setBooleanPref(String key, boolean value) {
        set(key, String.valueOf(value), value);
    }

    public static int getIntegerPref(String key, int defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : Integer.parseInt(v.trim());
    }

    public static void setIntegerPref(String key, int value) {
        set(key, String.valueOf(value), value);
    }

    public static String getStringPref(String key) {
        return getStringPref(key, null);
    }

    public static String getStringPref(String key, String defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : v;
    }

    public static void setStringPref(String key, String value) {
        set(key, value, value);
    }

    public static Color getColorPref(String key) {
        return getColorPref(key, null);
    }

    /** A color is stored as its RGB number. */
    public static Color getColorPref(String key, Color defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : new Color(Integer.parseInt(v.trim()));
    }

    public static void setColorPref(String key, Color value) {
        set(key, String.valueOf(value.getRGB() & 0xFFFFFF), value);
    }

    /** A font is stored as name, style and size, separated by commas. */
    public static Font getFontPref(String key, Font defaultValue) {
        String v = get(key);
        if (v == null) {
            return defaultValue;
        }
        String[] p = v.split(",");
        return new Font(p[0], Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
    }

    public static void setFontPref(String key, Font value) {
        set(key, value.getName() + "," + value.getStyle() + "," + value.getSize(), value);
    }

    public static void addListener(PrefListener listener, String key) {
        synchronized (LISTENERS) {
            LISTENERS.computeIfAbsent(listener, l -> new ArrayList<>()).add(key);
        }
    }

    public static void removeListener(PrefListener listener, String key) {
        synchronized (LISTENERS) {
            List<String> keys = LISTENERS.get(listener);
            if (keys != null && keys.remove(key) && keys.isEmpty()) {
                LISTENERS.remove(listener);
            }
        }
    }

    private static void fire(String key, Object newValue) {
        List<PrefListener> hearing = new ArrayList<>();
        synchronized (LISTENERS) {
            for (Map.Entry<PrefListener, List<String>> e : LISTENERS.entrySet()) {
                for (String k : e.getValue()) {
                    if (key.startsWith(k)) {
                        hearing.add(e.getKey());
                        break;
                    }
                }
            }
        }
        PrefEvent event = new PrefEvent(Prefs.class, key, newValue);
        for (PrefListener l : hearing) {
            l.prefChanged(event);
        }
    }
}
