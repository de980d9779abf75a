/* Stand-in for the host's editor plug-in interfaces: only the members this program calls. */
package com.mathworks.matlab.api.editor.highlighting;

/** Gives the host's editor the highlights of a layer that paints through the host. */
public interface EditorHighlighterProvider {
}
