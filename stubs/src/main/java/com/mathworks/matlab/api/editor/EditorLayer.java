/* Stand-in for the host's editor plug-in interfaces: only the members this program calls. */
package com.mathworks.matlab.api.editor;

import com.mathworks.matlab.api.editor.highlighting.EditorHighlighterProvider;

import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.ext.ExtEditorUI;

/**
 * A layer that the host's editor adds to a text component: enabled on it, told of setting and
 * document changes, and asked for its messages, its message bar entries and its highlighting.
 */
public interface EditorLayer {
    String getLayerName();

    void enable(JTextComponent textComponent);

    void disable();

    /** Disables the layer for good and lets go of its text component. */
    void cleanup();

    void settingsChanged(String settingsName, ExtEditorUI extEditorUI);

    void updateDocuments(Document oldDocument, Document newDocument);

    boolean supportsMessageBar();

    EditorMessageBarContributor getMessageBarContributor();

    boolean supportsHighlighting();

    EditorHighlighterProvider getEditorHighlighterProvider();

    /** The layer's messages on the text from the start to the end offset. */
    List<EditorMessage> getMessagesAtPosition(int start, int end);
}
