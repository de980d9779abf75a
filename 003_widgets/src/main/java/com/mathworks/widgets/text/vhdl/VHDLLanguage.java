/*
 * Describes VHDL as an editor language, with its fixed names, MIME type, default file extensions
 * and priority, and builds a VHDL editor kit. VHDLSyntaxHighlighting uses the shared INSTANCE and
 * its internal name to tag its colors. The kit built here takes its content type from getMimeType.
 */
package com.mathworks.widgets.text.vhdl;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

public class VHDLLanguage implements EditorLanguage {
    public static final EditorLanguage INSTANCE = new VHDLLanguage();
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(VHDLLanguage.class.getPackage().getName() + ".resources.RES_vhdl");

    @Override
    public boolean isMatchingExtension(final String extension) {
        // Delegates to FileUtils, checking against the extension list that EditorPreferences
        // returns for this language rather than against getDefaultExtensions directly.
        return FileUtils.isMatchingExtension(extension, EditorPreferences.getFileExtensions(this));
    }

    @Override
    public String getInternalName() {
        return "VHDL";
    }

    @Override
    public List<String> getDefaultExtensions() {
        return Arrays.asList("vhd", "vhdl");
    }

    @Override
    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.COMMON;
    }

    @Override
    public String getMimeType() {
        return "text/vhdl-MATLAB";
    }

    @Override
    public String getName() {
        return "VHDL";
    }

    @Override
    public String getDescription() {
        return BUNDLE.getString("description");
    }

    @Override
    public VHDLKit createDefaultKit() {
        // This anonymous VHDLKit's content type follows getMimeType, and it reports itself as not
        // modifiable.
        return new VHDLKit() {
            @Override
            public String getContentType() {
                return VHDLLanguage.this.getMimeType();
            }

            @Override
            public boolean isModifiable() {
                return false;
            }
        };
    }
}
