/*
 * Describes XML/HTML as an editor language, with its internal and display names, MIME type,
 * default extensions and priority, and builds a kit that is not modifiable. XMLSyntaxHighlighting
 * relies on INSTANCE's internal name and on BUNDLE for its token labels.
 */
package com.mathworks.widgets.text.xml;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

public class XMLLanguage implements EditorLanguage {
    public static final EditorLanguage INSTANCE = new XMLLanguage();
    
    /**
     * This field is package-private so that XMLSyntaxHighlighting, in the same package, can read
     * its token.* labels from the same bundle.
     */
    static final ResourceBundle BUNDLE = ResourceBundle.getBundle(XMLLanguage.class.getPackage().getName() + ".resources.RES_xml");

    @Override
    public boolean isMatchingExtension(final String extension) {
        // Checks against the extensions EditorPreferences holds for this language rather than
        // against getDefaultExtensions directly.
        return FileUtils.isMatchingExtension(extension, EditorPreferences.getFileExtensions(this));
    }

    @Override
    public String getInternalName() {
        return "XML";
    }

    @Override
    public List<String> getDefaultExtensions() {
        return Arrays.asList("xml", "xsl", "wsdl", "html", "htm", "shtml");
    }

    @Override
    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.COMMON;
    }

    @Override
    public String getMimeType() {
        return "text/xml-MATLAB";
    }

    @Override
    public String getName() {
        return "XML/HTML";
    }

    @Override
    public String getDescription() {
        return BUNDLE.getString("description");
    }

    @Override
    public XMLKit createDefaultKit() {
        // The kit's content type follows getMimeType, and isModifiable reports false.
        return new XMLKit() {
            @Override
            public String getContentType() {
                return XMLLanguage.this.getMimeType();
            }

            @Override
            public boolean isModifiable() {
                return false;
            }
        };
    }
}
