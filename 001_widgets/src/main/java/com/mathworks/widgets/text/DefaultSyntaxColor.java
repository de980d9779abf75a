package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;

import java.awt.Color;
import java.util.List;

/**
 * A color of a language's syntax highlighting, made with its label for the user and its default.
 * Callers read only the preference that holds it, so that alone is kept: the language key that an
 * older key moves to, when it has one.
 */
public class DefaultSyntaxColor implements SyntaxHighlightingColor {
    private final String fPreferenceKey;

    /**
     * A color whose preference is the language's editor color of the token:
     * "Editor" + the language's internal name in lower case + "-" + the token name.
     */
    public DefaultSyntaxColor(String name, Color defaultColor, String tokenName, String languageName) {
        this(name, defaultColor, "Editor" + languageName.toLowerCase() + "-" + tokenName, languageName, tokenName);
    }

    public DefaultSyntaxColor(String name, Color defaultColor, String preferenceKey, String languageName,
                              String tokenName) {
        fPreferenceKey = OldPreferencesKeys.getNewKey(preferenceKey);
    }

    /**
     * A color of several tokens; with no preference key given, its preference is the language's
     * editor color of the first token.
     */
    public DefaultSyntaxColor(String name, Color defaultColor, List<String> tokenNames, String languageName,
                              String preferenceKey) {
        this(name, defaultColor, preferenceKey != null ? preferenceKey
                : "Editor" + languageName.toLowerCase() + "-" + tokenNames.get(0), languageName, tokenNames.get(0));
    }

    public String getPreferenceKey() {
        return fPreferenceKey;
    }
}
