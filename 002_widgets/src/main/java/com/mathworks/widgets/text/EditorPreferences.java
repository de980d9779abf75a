package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.SyntaxHighlightingUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * The main accessor class for editor preferences. Contains methods to get the preference 
 * keys and default values.
 */
public class EditorPreferences {
    /**
     * String used for saving multiple file extensions - ";"
     */
    public static final String EXTENSIONS_DELIMITER = ";";

    /**
     * Shared prefix for the extension, indenting and syntax-highlighting keys, which differ only
     * in their suffix.
     */
    private static final String EDITOR_LANGUAGE_PREFS_PREFIX = "Editor.Language.";
        
    private EditorPreferences()
    {
        // No need to construct this ever
    }

    /**
     * Sets the file extensions for a language.
     * 
     * @param language the language
     * @param extensions the list of supported extensions
     */
    public static void setFileExtensions(EditorLanguage language, List<String> extensions)
    {
        Validate.notNull(language, "'language' cannot be null");
        Validate.notNull(extensions, "'extensions' cannot be null");

        // Example: ["m", "mlx"] is stored as "m;mlx". An extension containing ";" would split into
        // two on reading.
        String joinTokens = StringUtils.join(extensions.toArray(), EXTENSIONS_DELIMITER);
        Prefs.setStringPref(generateFileExtensionsPrefKey(language),
                             joinTokens);
    }

    /**
     * Gets the file extensions for a language.
     * 
     * @param language the language
     * @return the list of supported extensions for the language
     */
    public static List<String> getFileExtensions(EditorLanguage language)
    {
        Validate.notNull(language, "'language' cannot be null");

        // The null default separates "never stored" from a stored value, which may be "".
        String exts = Prefs.getStringPref(generateFileExtensionsPrefKey(language), null);

        List<String> results;
        if (exts == null) {
            // Use defaults
            results = language.getDefaultExtensions();
        } else {
            // Example: "m;mlx" gives [m, mlx]. A stored "" gives a one-element list holding "".
            // The list is fixed-size, so add and remove throw.
            results = Arrays.asList(exts.split(EXTENSIONS_DELIMITER));
        }
        assert results != null;
        return results;
    }
    
    /**
     * Sets the indenting style for a language.
     * 
     * @param language the language
     * @param indenting the indenting style
     */
    public static void setIndentingStyle(EditorLanguage language, IndentingStyle indenting) {
        Validate.notNull(language, "'language' cannot be null");
        Validate.notNull(indenting, "'indenting' cannot be null");
        Prefs.setStringPref(generateIndentingPrefKey(language), indenting.getInternalName());
    }

    /**
     * Gets the indenting style for a language.
     * 
     * @param language the language
     * @return the indenting style 
     */
    public static IndentingStyle getIndentingStyle(EditorLanguage language) {
        // When nothing is stored, SMART's internal name is used, so lookup then returns SMART.
        final String prefName = Prefs.getStringPref(generateIndentingPrefKey(language),
                getDefaultIndentingStyle().getInternalName());
        return IndentingStyle.lookup(prefName);
    }
    
    /**
     * Gets the default indenting style.
     * 
     * @return <code>IndentingStyle.SMART</code>
     */
    public static IndentingStyle getDefaultIndentingStyle()
    {
        return IndentingStyle.SMART;
    }

    /**
     * Listens to indenting preference changes
     * 
     * @param listener
     */
        public static void listenToIndentingPreferences(final PrefListener listener) {
        Validate.notNull(listener, "'listener' cannot be null");
        // Listeners are attached only for the languages registered at call time, and one per
        // language key.
        for (EditorLanguage language: EditorLanguageUtils.getLanguages()) {
            Prefs.addListener(listener, generateIndentingPrefKey(language));
        }
    }
    
    /**
     * Checks if preference key is for indenting a preference for the specified language.
     * @param language language
     * @param prefKey preference key
     * @return true if key represents a language indenting preference
     */
    public static boolean isIndentingPreference(EditorLanguage language, String prefKey) {
        Validate.notNull(prefKey, "'key' cannot be null");
        // A null language fails while the key is built.
        return prefKey.equals(generateIndentingPrefKey(language));
    }
    
    /**
     * Sets if syntax highlighting should be enabled for the supplied language
     * 
     * @param syntaxHighlighting the syntax highlighting for language
     * @param enabled true if syntax highlighting is enabled
     */
    public static void setSyntaxHighlightingEnabled(EditorSyntaxHighlighting syntaxHighlighting, boolean enabled) {
        Validate.notNull(syntaxHighlighting, "'highlighting' cannot be null");
        Prefs.setBooleanPref(generateSyntaxHighlightingPrefKey(syntaxHighlighting.getLanguage()), enabled);
    }

    /**
     * Returns if syntax highlighting is enabled for the supplied language
     * 
     * @param syntaxHighlighting the syntax highlighting for language
     * @return true if syntax highlighting is enabled
     */
    public static boolean isSyntaxHighlightingEnabled(EditorSyntaxHighlighting syntaxHighlighting) {
        Validate.notNull(syntaxHighlighting, "'highlighting' cannot be null");
        // Highlighting is on unless it has been explicitly turned off.
        return Prefs.getBooleanPref(generateSyntaxHighlightingPrefKey(syntaxHighlighting.getLanguage()), true);
    }

    /**
     * Listen to syntax highlighting preferences changes
     * 
     * @param listener the preference listener
     */
    public static void listenToSyntaxHighlightingPreferences(final PrefListener listener) {
        Validate.notNull(listener, "'listener' cannot be null");
        for (EditorSyntaxHighlighting highlighting : SyntaxHighlightingUtils.getAllSyntaxHighlightings()) {
            Prefs.addListener(listener, generateSyntaxHighlightingPrefKey(highlighting.getLanguage()));
            // getColors is cast through a raw List to reach SyntaxHighlightingColor elements.
            for (SyntaxHighlightingColor color : (List<SyntaxHighlightingColor>) (List) highlighting.getColors()) {
                // Each color's own key is also watched, so color changes notify the same listener.
                Prefs.addListener(listener, color.getPreferenceKey());
            }
        }
    }
    
    /**
     * Checks if preference key is for syntax highlighting a preference for the specified language
     * 
     * @param language the langauge
     * @param prefKey preference key
     * @return true if key represents a language syntax highlighting preference
     */
    public static boolean isSyntaxHighlightingPreference(EditorLanguage language, String prefKey) {
        Validate.notNull(prefKey, "'key' cannot be null");
        return prefKey.equals(generateSyntaxHighlightingPrefKey(language));
    }
    
    /**
     * Sets if tabs should be converted to spaces
     * 
     * @param enable true to convert tabs to spaces, false for no conversions
     */
    public static void setTabChangedToSpaces(boolean enable)
    {
        // This is the same key that EditorPrefsAccessor.isTabChangedToSpaces reads as "Editor" +
        // TAB_TO_SPACE.
        Prefs.setBooleanPref("EditorTabToSpaces", enable);
    }
    
    /**
     * Sets the number of spaces used to represent a tab
     * 
     * @param spaces number of spaces
     */
    public static void setSpacesPerTab(int spaces)
    {
       // This is the same key that EditorPrefsAccessor.getSpacesPerTab reads.
       Prefs.setIntegerPref("EditorSpacesPerTab", spaces);
    }

    /**
     * Generates the preference key for the file extensions
     * 
     * @param language the language
     * @return the file extensions preference name
     */
    public static String generateFileExtensionsPrefKey(EditorLanguage language)
    {
        // Example: a language with internal name X gives "Editor.Language.X.Extensions".
        return EDITOR_LANGUAGE_PREFS_PREFIX + language.getInternalName() + ".Extensions";
    }

    private static String generateSyntaxHighlightingPrefKey(EditorLanguage language) {
        return EDITOR_LANGUAGE_PREFS_PREFIX + language.getInternalName() + ".SyntaxHighlighting";
    }

    private static String generateIndentingPrefKey(EditorLanguage language) {
        return EDITOR_LANGUAGE_PREFS_PREFIX + language.getInternalName() + ".Indenting";
    }

}
