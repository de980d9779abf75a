/* Stand-in for the host's editor plug-in interfaces: the host hands in their implementations. */
package com.mathworks.matlab.api.editor;

import java.util.List;

import javax.swing.text.EditorKit;

/** A language the editor knows: its MIME type, file extensions and kit. */
public interface EditorLanguage {
    String getMimeType();

    String getInternalName();

    String getName();

    String getDescription();

    EditorLanguagePriority getPriority();

    boolean isMatchingExtension(String extension);

    List<String> getDefaultExtensions();

    EditorKit createDefaultKit();
}
