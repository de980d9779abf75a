/* Stand-in for the host's editor plug-in interfaces: the host hands in their implementations. */
package com.mathworks.matlab.api.editor;

/** One color of a language's syntax highlighting. */
public interface SyntaxHighlightingColor {
    /** The preference key that holds the color. */
    String getPreferenceKey();
}
