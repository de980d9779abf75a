/*
 * Describes plain text as an EditorLanguage: it accepts any extension, ranks LAST, offers txt as
 * its default extension, and makes DefaultPlainKit kits for the plain MIME type.
 */
package com.mathworks.widgets.text.plain;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;

import java.util.Arrays;
import java.util.List;

/**
 * Plain text: the language of the files that no other language takes. It takes every file, and
 * comes after all others.
 */
public class PlainLanguage implements EditorLanguage {
    public static final EditorLanguage INSTANCE = new PlainLanguage();

    @Override
    public boolean isMatchingExtension(String extension) {
        // Returns true for any extension, null or empty included, because the argument is never
        // read.
        return true;
    }

    @Override
    public String getInternalName() {
        return "Plain";
    }

    @Override
    public List<String> getDefaultExtensions() {
        return Arrays.asList("txt");
    }

    @Override
    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.LAST;
    }

    @Override
    public String getMimeType() {
        return PlainKit.PLAIN_MIME_TYPE;
    }

    @Override
    public String getName() {
        return "Plain Text";
    }

    @Override
    public String getDescription() {
        return "Plain text files";
    }

    @Override
    public PlainKit createDefaultKit() {
        // Each call makes a new kit, whose content type is the same plain MIME type that
        // getMimeType returns.
        return new DefaultPlainKit();
    }
}
