package com.mathworks.widgets.prefs;

import javax.swing.JComponent;

/**
 * The editor of one preferences node, at the first version of the API. Panels written for it keep
 * working: {@link PrefsUtils#convertToCurrentVersion} forwards each call of a
 * {@link PrefsEditorPanel} to them.
 */
public interface PrefsEditorPanelV1 extends VersionedPrefsEditorPanel {
    void commitChanges(PrefsNode node);

    boolean validateChanges(PrefsNode node);

    void cancelChanges(PrefsNode node);

    boolean canDetectPendingEdits(PrefsNode node);

    boolean hasPendingEdits(PrefsNode node);

    JComponent getComponent(PrefsNode node);

    PrefsHelp getHelp();

    void doHelp();
}
