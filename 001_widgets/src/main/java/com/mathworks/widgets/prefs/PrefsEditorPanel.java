package com.mathworks.widgets.prefs;

import javax.swing.JComponent;

/**
 * The editor of one preferences node, at the current version of the API. The dialog validates and
 * commits or cancels the edits of every dirty node.
 */
public interface PrefsEditorPanel extends VersionedPrefsEditorPanel {
    void commitChanges(PrefsNode node);

    boolean validateChanges(PrefsNode node);

    void cancelChanges(PrefsNode node);

    /** Whether hasPendingEdits can tell; if not, a displayed node counts as dirty. */
    boolean canDetectPendingEdits(PrefsNode node);

    boolean hasPendingEdits(PrefsNode node);

    JComponent getComponent(PrefsNode node);

    /** The panel's help, or null when it has none (then the Help button is off). */
    PrefsHelp getHelp();

    void doHelp();
}
