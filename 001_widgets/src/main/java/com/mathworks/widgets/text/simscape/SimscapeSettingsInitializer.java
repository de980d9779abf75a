/*
 * Settings initializer bound to one kit class. When the settings map for exactly that class is
 * built, it adds colorings for the plain tokens and puts the plain token context into the token
 * context list. Screen colorings are left empty, so the editor's defaults show. Printing colorings
 * come from the shared print evaluator.
 */
package com.mathworks.widgets.text.simscape;

import com.mathworks.widgets.STPPrefsManager;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.ext.plain.PlainTokenContext;

public class SimscapeSettingsInitializer extends Settings.AbstractInitializer {

    /**
     * Kit class that updateSettingsMap compares by identity, so a subclass of it gets no update.
     */
    private final Class fKitClass;
    public static final String NAME = "simscape-settings-initializer";

    public SimscapeSettingsInitializer(Class fKitClass) {
        super(NAME);
        this.fKitClass = fKitClass;
    }

    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        if (kitClass == fKitClass) {
            (new PlainTokenColoringInitializer()).updateSettingsMap(kitClass, settingsMap);
            SettingsUtil.updateListSetting(settingsMap, "token-context-list", new TokenContext[]{PlainTokenContext.context});
        }
    }

    static class PlainTokenColoringInitializer extends SettingsUtil.TokenColoringInitializer {

        public PlainTokenColoringInitializer() {
            super(PlainTokenContext.context);
        }

        /**
         * @return a Coloring instance either to be passed directly to the
         *         standard coloring map setting or a Evaluator instance
         *         that through its evaluate() method returns a Coloring
         *         instance composed for the given parameters
         */
        public Object getTokenColoring(TokenContextPath tokenContextPath,
                TokenCategory tokenIDOrCategory,
                boolean printingSet) {
            Object coloring;

            // Token ID and context path are ignored. Every plain token gets the same result,
            // chosen only by printingSet.
            if(!printingSet) {
                coloring = SettingsDefaults.emptyColoring;
            } else {
                coloring = STPPrefsManager.getPrintColoringEvaluator();
            }
            return coloring;
        }
    }
}
