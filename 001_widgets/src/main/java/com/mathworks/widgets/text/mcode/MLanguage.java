/*
 * Describes the M language to the editor. Extensions are matched against the list
 * EditorPreferences keeps for this language, the MIME type comes from MKit, and every call of
 * createDefaultKit returns a new DefaultMKit. The class has no fields, so INSTANCE is shared only
 * by identity.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/** The M language: M files, edited with the M kit. */
public class MLanguage implements EditorLanguage {
    public static final EditorLanguage INSTANCE = new MLanguage();

    @Override
    public boolean isMatchingExtension(String extension) {
        // Matching goes through the extension list that EditorPreferences returns for this
        // language, not through getDefaultExtensions directly.
        return FileUtils.isMatchingExtension(extension, EditorPreferences.getFileExtensions(this));
    }

    @Override
    public String getInternalName() {
        // The name the language's preference keys use (see OldPreferencesKeys).
        return "MATLAB";
    }

    @Override
    public List<String> getDefaultExtensions() {
        return Arrays.asList("m");
    }

    @Override
    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.COMMON;
    }

    @Override
    public String getMimeType() {
        return MKit.M_MIME_TYPE;
    }

    @Override
    public String getName() {
        return "M";
    }

    @Override
    public String getDescription() {
        // The description is looked up on each call; a missing bundle or key throws
        // MissingResourceException.
        return ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode").getString("description");
    }

    @Override
    public MKit createDefaultKit() {
        return new DefaultMKit();
    }
}
