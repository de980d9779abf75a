package com.mathworks.widgets.prefs;

/**
 * Makes the editor panel of a preferences node when the node is first displayed.
 */
public interface PrefsEditorPanelFactory {
    PrefsEditorPanel createPanel();
}
