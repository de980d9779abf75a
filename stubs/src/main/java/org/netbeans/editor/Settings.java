/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings of each kit class: a map per class, filled on first use by the registered
 * initializers and looked up along the kit's superclasses. A value that is an Evaluator is asked
 * for the value when read.
 */
public class Settings {
    /** Fills the settings map of a kit class. */
    public interface Initializer {
        String getName();

        void updateSettingsMap(Class kitClass, Map settingsMap);
    }

    public abstract static class AbstractInitializer implements Initializer {
        private final String fName;

        public AbstractInitializer(String name) {
            fName = name;
        }

        public String getName() {
            return fName;
        }

        public String toString() {
            return fName;
        }
    }

    /** A value computed when it is read. */
    public interface Evaluator {
        Object getValue(Class kitClass, String settingName);
    }

    private static final List<Initializer> INITIALIZERS = new ArrayList<>();
    private static final Map<Class, Map<String, Object>> MAPS = new HashMap<>();
    private static final List<SettingsChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private Settings() {
    }

    public static synchronized void addInitializer(Initializer initializer) {
        INITIALIZERS.add(initializer);
        MAPS.clear();
        fire(new SettingsChangeEvent(Settings.class, null, null, null, null));
    }

    public static synchronized void removeInitializer(String name) {
        INITIALIZERS.removeIf(i -> i.getName().equals(name));
    }

    /** Drops the filled maps, so the initializers fill them anew. */
    public static synchronized void reset() {
        MAPS.clear();
        fire(new SettingsChangeEvent(Settings.class, null, null, null, null));
    }

    private static Map<String, Object> map(Class kitClass) {
        Map<String, Object> m = MAPS.get(kitClass);
        if (m == null) {
            m = new HashMap<>();
            MAPS.put(kitClass, m);
            for (Initializer i : new ArrayList<>(INITIALIZERS)) {
                i.updateSettingsMap(kitClass, m);
            }
        }
        return m;
    }

    /** The value for the kit class or the nearest superclass that has one; null when none has. */
    public static synchronized Object getValue(Class kitClass, String settingName) {
        for (Class c = kitClass; c != null; c = c.getSuperclass()) {
            Map<String, Object> m = map(c);
            if (m.containsKey(settingName)) {
                Object v = m.get(settingName);
                return v instanceof Evaluator ? ((Evaluator) v).getValue(kitClass, settingName) : v;
            }
        }
        Map<String, Object> m = map(null);
        Object v = m.get(settingName);
        return v instanceof Evaluator ? ((Evaluator) v).getValue(kitClass, settingName) : v;
    }

    /** The names of the settings the kit class, its superclasses and the defaults have. */
    static synchronized java.util.Set<String> names(Class kitClass) {
        java.util.Set<String> names = new java.util.HashSet<>(map(null).keySet());
        for (Class c = kitClass; c != null; c = c.getSuperclass()) {
            names.addAll(map(c).keySet());
        }
        return names;
    }

    public static void setValue(Class kitClass, String settingName, Object newValue) {
        setValue(Settings.class, kitClass, settingName, newValue);
    }

    static void setValue(Object source, Class kitClass, String settingName, Object newValue) {
        Object old;
        synchronized (Settings.class) {
            old = map(kitClass).put(settingName, newValue);
        }
        fire(new SettingsChangeEvent(source, kitClass, settingName, old, newValue));
    }

    public static void addSettingsChangeListener(SettingsChangeListener l) {
        LISTENERS.add(l);
    }

    public static void removeSettingsChangeListener(SettingsChangeListener l) {
        LISTENERS.remove(l);
    }

    private static void fire(SettingsChangeEvent evt) {
        for (SettingsChangeListener l : LISTENERS) {
            l.settingsChange(evt);
        }
    }
}
