/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Typed reads of settings, and helpers for initializers. */
public class SettingsUtil {
    private SettingsUtil() {
    }

    public static Object getValue(Class kitClass, String settingName, Object defaultValue) {
        Object v = Settings.getValue(kitClass, settingName);
        return v != null ? v : defaultValue;
    }

    public static String getString(Class kitClass, String settingName, String defaultValue) {
        Object v = Settings.getValue(kitClass, settingName);
        return v instanceof String ? (String) v : defaultValue;
    }

    public static int getInteger(Class kitClass, String settingName, int defaultValue) {
        Object v = Settings.getValue(kitClass, settingName);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public static boolean getBoolean(Class kitClass, String settingName, boolean defaultValue) {
        Object v = Settings.getValue(kitClass, settingName);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public static Coloring getColoring(Class kitClass, String coloringName, boolean printingSet) {
        return getColoring(kitClass, coloringName, printingSet, true);
    }

    /** The screen or print coloring of the name; an Evaluator is asked only when evaluateEvaluators. */
    public static Coloring getColoring(Class kitClass, String coloringName, boolean printingSet,
                                       boolean evaluateEvaluators) {
        String name = coloringName + (printingSet ? SettingsNames.COLORING_NAME_PRINT_SUFFIX
                : SettingsNames.COLORING_NAME_SUFFIX);
        // In this stub the evaluateEvaluators flag is ignored, because Settings.getValue always
        // asks a stored Evaluator for its value. The library evaluates an Evaluator only when the
        // flag is true. Here the call always gets the computed Coloring or null, and so does
        // getColoringMap, which passes the flag down to this method.
        Object v = Settings.getValue(kitClass, name);
        return v instanceof Coloring ? (Coloring) v : null;
    }

    /** All screen or print colorings of the kit class, by coloring name. */
    public static Map getColoringMap(Class kitClass, boolean printingSet, boolean evaluateEvaluators) {
        String suffix = printingSet ? SettingsNames.COLORING_NAME_PRINT_SUFFIX : SettingsNames.COLORING_NAME_SUFFIX;
        Map<String, Coloring> colorings = new java.util.HashMap<>();
        for (String name : Settings.names(kitClass)) {
            if (name.endsWith(suffix)) {
                String coloringName = name.substring(0, name.length() - suffix.length());
                Coloring c = getColoring(kitClass, coloringName, printingSet, evaluateEvaluators);
                if (c != null) {
                    colorings.put(coloringName, c);
                }
            }
        }
        return colorings;
    }

    /** Adds the items to the array setting of the map, after those already there. */
    public static void updateListSetting(Map settingsMap, String settingName, Object[] addToList) {
        List<Object> all = new ArrayList<>();
        Object old = settingsMap.get(settingName);
        if (old instanceof Object[]) {
            all.addAll(Arrays.asList((Object[]) old));
        } else if (old instanceof List) {
            all.addAll((List<?>) old);
        }
        for (Object o : addToList) {
            if (!all.contains(o)) {
                all.add(o);
            }
        }
        settingsMap.put(settingName, all);
    }

    /** Puts the screen and print colorings of every token of a context into a kit's map. */
    public abstract static class TokenColoringInitializer extends Settings.AbstractInitializer {
        private final TokenContext fContext;

        public TokenColoringInitializer(TokenContext context) {
            super(context.getClass().getName());
            fContext = context;
        }

        public void updateSettingsMap(Class kitClass, Map settingsMap) {
            for (TokenContextPath path : fContext.getAllContextPaths()) {
                TokenContext inner = path.getContexts()[0];
                for (TokenID id : inner.getTokenIDs()) {
                    put(settingsMap, path, id);
                    if (id.getCategory() != null) {
                        put(settingsMap, path, id.getCategory());
                    }
                }
            }
        }

        private void put(Map settingsMap, TokenContextPath path, TokenCategory idOrCategory) {
            String name = path.getFullTokenName(idOrCategory);
            Object screen = getTokenColoring(path, idOrCategory, false);
            if (screen != null) {
                settingsMap.put(name + SettingsNames.COLORING_NAME_SUFFIX, screen);
            }
            Object print = getTokenColoring(path, idOrCategory, true);
            if (print != null) {
                settingsMap.put(name + SettingsNames.COLORING_NAME_PRINT_SUFFIX, print);
            }
        }

        /** A Coloring or an Evaluator giving one; null leaves the token without. */
        public abstract Object getTokenColoring(TokenContextPath tokenContextPath,
                                                TokenCategory tokenIDOrCategory, boolean printingSet);
    }
}
