/*
 * Puts the VHDL token colorings and the VHDL token context into the editor settings map, and does
 * so only for the VHDL kit class; for any other kit the map is left as it was. NAME is the key
 * under which Settings knows this initializer.
 */
package com.mathworks.widgets.text.vhdl;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;

/** Installs the VHDL token context and its colorings for the VHDL kit. */
public class VHDLSettingsInitializer extends Settings.AbstractInitializer {
    public static final String NAME = "vhdl-settings-initializer";

    public VHDLSettingsInitializer() {
        super(NAME);
    }

    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        if (kitClass == VHDLKit.class) {
            // The colorings go into the same map first, and the token context list is then updated
            // to include VHDLTokenContext.context.
            new VHDLSettingsDefaults.VHDLTokenColoringInitializer().updateSettingsMap(kitClass, settingsMap);
            SettingsUtil.updateListSetting(settingsMap, "token-context-list", new TokenContext[] {VHDLTokenContext.context});
        }
    }
}
