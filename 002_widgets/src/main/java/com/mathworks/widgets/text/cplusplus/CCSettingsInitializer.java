package com.mathworks.widgets.text.cplusplus;

import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.util.Map;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.modules.cnd.editor.cplusplus.CCTokenContext;

/**
 * Installs the C/C++ colorings and token context for one kit class: the tokens in the C colors of
 * the editor preferences, both forms of comment in the one comment color, and none while C
 * highlighting is off.
 */
public class CCSettingsInitializer extends Settings.AbstractInitializer {
    public static final String NAME = "c-settings-initializer";

    private final Class fKitClass;

    public CCSettingsInitializer(Class kitClass) {
        super(NAME);
        fKitClass = kitClass;
    }

    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        if (kitClass == fKitClass) {
            new CCTokenColoringInitializer().updateSettingsMap(kitClass, settingsMap);
            SettingsUtil.updateListSetting(settingsMap, "token-context-list", new TokenContext[]{CCTokenContext.context});
        }
    }

    static class CCTokenColoringInitializer extends SettingsUtil.TokenColoringInitializer {
        CCTokenColoringInitializer() {
            super(CCTokenContext.context);
        }

        /**
         * Keywords and errors are colored by their categories, so their tokens get no coloring of
         * their own; white space, names, numbers and operators keep the default coloring.
         */
        public Object getTokenColoring(TokenContextPath tokenContextPath, TokenCategory tokenIDOrCategory,
                                       boolean printingSet) {
            Color color = null;
            if (tokenIDOrCategory == CCTokenContext.KEYWORDS) {
                color = EditorPrefsAccessor.getCKeywordsColor();
            } else if (tokenIDOrCategory == CCTokenContext.ERRORS) {
                color = EditorPrefsAccessor.getCErrorsColor();
            } else if (tokenIDOrCategory == CCTokenContext.LINE_COMMENT
                    || tokenIDOrCategory == CCTokenContext.BLOCK_COMMENT) {
                color = EditorPrefsAccessor.getCCommentColor();
            } else if (tokenIDOrCategory == CCTokenContext.STRING_LITERAL) {
                color = EditorPrefsAccessor.getCStringColor();
            } else if (tokenIDOrCategory == CCTokenContext.CHAR_LITERAL) {
                color = EditorPrefsAccessor.getCCharColor();
            } else if (tokenIDOrCategory == CCTokenContext.CPP) {
                color = EditorPrefsAccessor.getCPreprocessorColor();
            }
            if (printingSet || color == null) {
                return null;
            }
            return EditorPrefsAccessor.isCSyntaxHighlightingEnabled()
                    ? new Coloring(null, color, null) : SettingsDefaults.emptyColoring;
        }
    }
}
