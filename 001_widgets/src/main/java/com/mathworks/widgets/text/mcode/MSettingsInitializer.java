/*
 * Fills the settings map for the one kit class given at construction. It installs the token
 * colorings, the M token context, and the indenting, abbreviation, word-match, MLint display and
 * code-folding defaults from MSettingsDefaults, plus two flags per fold type. Maps for any other
 * kit class are left untouched.
 */
package com.mathworks.widgets.text.mcode;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenContext;

public class MSettingsInitializer extends Settings.AbstractInitializer 
{
    public static final String NAME = "m-settings-initializer";

    private Class<MKit> MKitClass;

    public MSettingsInitializer(Class<MKit> MKitClass) 
    {
        super(NAME);
        this.MKitClass = MKitClass;
    }

    public void updateSettingsMap(Class kitClass, Map settingsMap) 
    {
        // The check uses identity, so only the exact class passed to the constructor is
        // configured.
        if (kitClass == MKitClass) {
            // Color Settings
           new MSettingsDefaults.MTokenColoringInitializer().updateSettingsMap(kitClass, settingsMap);
           
           SettingsUtil.updateListSetting(settingsMap, "token-context-list", new TokenContext[] { MTokenContext.context });
           
           settingsMap.put("indenting-type", MSettingsDefaults.defaultFormattingType );

            settingsMap.put("abbrev-reset-acceptor", MSettingsDefaults.defaultAbbrevResetAcceptor);
            
            settingsMap.put("word-match-match-case", 
                    MSettingsDefaults.defaultWordMatchMatchCase);
            
            settingsMap.put("word-match-static-words", 
                    MSettingsDefaults.defaultWordMatchStaticWords);
            
            settingsMap.put("reindent-with-text-before", Boolean.FALSE);
            
            settingsMap.put("function-indenting-type", MSettingsDefaults.defaultFunctionIndentingType);

            settingsMap.put("mlint-display", MSettingsDefaults.defaultMLintDisplay);

            settingsMap.put("code-folding-enable", MSettingsDefaults.M_DEFAULT_CODEFOLDING_ENABLE);

            // Each fold type contributes its enable flag and its fold-on-open flag, so a type
            // added to MFoldType gets both settings here.
            for (MFoldType type : MFoldType.values()) {
                settingsMap.put(type.getFoldEnabledPrefKey(), type.isFoldEnabled());
                settingsMap.put(type.getFoldedUponOpenPrefKey(), type.isFoldedUponOpen());
            }
        }
    }
}
