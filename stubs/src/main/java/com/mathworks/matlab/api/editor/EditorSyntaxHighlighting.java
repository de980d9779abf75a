/* Stand-in for the host's editor plug-in interfaces: the host hands in their implementations. */
package com.mathworks.matlab.api.editor;

import java.util.List;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;

/** The syntax highlighting of one language. */
public interface EditorSyntaxHighlighting {
    EditorLanguage getLanguage();

    List<? extends SyntaxHighlightingColor> getColors();

    boolean isSmartIndentingSupported();

    TokenContext getTokenContext();

    Class<? extends EditorKit> getBaseKitClass();
}
