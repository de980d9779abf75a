package com.mathworks.widgets.text.java;

import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.ext.java.JavaLayerTokenContext;
import org.netbeans.editor.ext.java.JavaTokenContext;

/**
 * Installs the Java colorings and the Java token context for one kit class: the tokens in the
 * Java colors of the editor preferences (none while Java highlighting is off), and the method
 * names that the Java draw layer marks in the preferred method style.
 */
public class MWJavaSettingsInitializer extends Settings.AbstractInitializer {
    public static final String NAME = "java-settings-initializer";

    private final Class fKitClass;

    public MWJavaSettingsInitializer(Class kitClass) {
        super(NAME);
        fKitClass = kitClass;
    }

    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        if (kitClass == fKitClass) {
            new JavaTokenColoringInitializer().updateSettingsMap(kitClass, settingsMap);
            new MethodColoringInitializer().updateSettingsMap(kitClass, settingsMap);
            SettingsUtil.updateListSetting(settingsMap, "token-context-list", new TokenContext[]{JavaTokenContext.context, JavaLayerTokenContext.context});
        }
    }

    static class JavaTokenColoringInitializer extends SettingsUtil.TokenColoringInitializer {
        JavaTokenColoringInitializer() {
            super(JavaTokenContext.context);
        }

        /**
         * Keywords and errors are colored by their categories, so their tokens get no coloring of
         * their own; white space, names, numbers and operators keep the default coloring.
         */
        public Object getTokenColoring(TokenContextPath tokenContextPath, TokenCategory tokenIDOrCategory,
                                       boolean printingSet) {
            Color color = null;
            if (tokenIDOrCategory == JavaTokenContext.KEYWORDS) {
                color = EditorPrefsAccessor.getJavaKeywordsColor();
            } else if (tokenIDOrCategory == JavaTokenContext.ERRORS) {
                color = EditorPrefsAccessor.getJavaErrorsColor();
            } else if (tokenIDOrCategory == JavaTokenContext.LINE_COMMENT
                    || tokenIDOrCategory == JavaTokenContext.BLOCK_COMMENT) {
                color = EditorPrefsAccessor.getJavaCommentColor();
            } else if (tokenIDOrCategory == JavaTokenContext.STRING_LITERAL) {
                color = EditorPrefsAccessor.getJavaStringColor();
            } else if (tokenIDOrCategory == JavaTokenContext.CHAR_LITERAL) {
                color = EditorPrefsAccessor.getJavaCharColor();
            }
            if (printingSet || color == null) {
                return null;
            }
            return EditorPrefsAccessor.isJavaSyntaxHighlightingEnabled()
                    ? new Coloring(null, color, null) : SettingsDefaults.emptyColoring;
        }
    }

    /** The font style of method names: bold, italic, or none. */
    static class MethodColoringInitializer extends SettingsUtil.TokenColoringInitializer {
        MethodColoringInitializer() {
            super(JavaLayerTokenContext.context);
        }

        public Object getTokenColoring(TokenContextPath tokenContextPath, TokenCategory tokenIDOrCategory,
                                       boolean printingSet) {
            if (printingSet) {
                return null;
            }
            String type = EditorPrefsAccessor.getJavaMethodType();
            if (type.equals(EditorPrefsAccessor.BOLD_METHOD) || type.equals(EditorPrefsAccessor.ITALIC_METHOD)) {
                int style = type.equals(EditorPrefsAccessor.BOLD_METHOD) ? Font.BOLD : Font.ITALIC;
                return new Coloring(SettingsDefaults.defaultFont.deriveFont(style), Coloring.FONT_MODE_APPLY_STYLE, null, null);
            }
            return new Coloring(null, null, null);
        }
    }
}
