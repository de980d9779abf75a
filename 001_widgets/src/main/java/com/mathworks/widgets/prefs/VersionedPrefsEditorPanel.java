package com.mathworks.widgets.prefs;

/**
 * An editor panel of any version of the preferences API; {@link PrefsUtils#convertToCurrentVersion}
 * turns it into a {@link PrefsEditorPanel}.
 */
public interface VersionedPrefsEditorPanel {
}
