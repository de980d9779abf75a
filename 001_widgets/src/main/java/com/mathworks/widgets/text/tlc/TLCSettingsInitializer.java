/*
 * Settings initializer that acts only on the settings map of TLCKit.class itself. It applies TLC
 * token colorings and adds the TLC token context to the token context list.
 */
package com.mathworks.widgets.text.tlc;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;

public class TLCSettingsInitializer extends Settings.AbstractInitializer {

    public TLCSettingsInitializer() {
        super(NAME);
    }

    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        // Identity test, so subclasses such as DefaultTLCKit do not match.
        if (kitClass == TLCKit.class) {

            // initialize settings defaults for token coloring
            (new TLCSettingsDefaults.TLCTokenColoringInitializer()).updateSettingsMap(kitClass, settingsMap);

            // install TLC token context into settings map
            SettingsUtil.updateListSetting(settingsMap,
                    "token-context-list",
                    new TokenContext[]{TLCTokenContext.context});
        }
    }

    /**
     * Name passed to the base initializer.
     */
    public static final String NAME = "tlc-settings-initializer";
}
