/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** Writes settings on behalf of a source, which the change event then names. */
public class SettingsAdapter {
    private SettingsAdapter() {
    }

    public static void setValue(Object source, Class kitClass, String settingName, Object value) {
        Settings.setValue(source, kitClass, settingName, value);
    }

    /** Sets the screen coloring. */
    public static void setColoring(Object source, Class kitClass, String coloringName, Coloring screen) {
        Settings.setValue(source, kitClass, coloringName + SettingsNames.COLORING_NAME_SUFFIX, screen);
    }

    /** Sets the screen coloring and, under its print name, the print coloring or its Evaluator. */
    public static void setColoring(Object source, Class kitClass, String coloringName, Coloring screen, Object print) {
        Settings.setValue(source, kitClass, coloringName + SettingsNames.COLORING_NAME_SUFFIX, screen);
        Settings.setValue(source, kitClass, coloringName + SettingsNames.COLORING_NAME_PRINT_SUFFIX, print);
    }
}
