/*
 * Decides whether an editor's content should be saved when the editor loses focus, by combining a
 * user preference, a per-instance switch, the dirty state and facts about the backing store.
 * Callers can turn the behaviour off for one instance with setShouldSaveOnBlur.
 */
package com.mathworks.widgets.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.DirtyState;
import com.mathworks.matlab.api.editor.SaveOnBlur;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.datamodel.FileStorageLocation;

public class SaveOnBlurImpl<T> implements SaveOnBlur {

    private final BackingStore<T> fBackingStore;
    private final DirtyState fDirtyState;
    /**
     * Starts true, so until it is cleared only the preference and the store conditions decide.
     */
    private boolean fShouldSaveOnBlur = true;

    private static final String SAVE_ON_BLUR = "SaveOnBlur";

    public SaveOnBlurImpl(BackingStore<T> backingStore, DirtyState dirtyState) {
        fBackingStore = backingStore;
        fDirtyState = dirtyState;
    }

    public boolean shouldSaveOnBlur() {
        // Every condition must hold; a dirty, writable, file-backed store still gives false when
        // the preference is off. The storage location type is only checked after a persistence
        // location is known to be set.
        return isSaveOnBlur() && fShouldSaveOnBlur && fDirtyState.isDirty() && fBackingStore.isPersistenceLocationSet()
            && (fBackingStore.getStorageLocation() instanceof FileStorageLocation)
            && !fBackingStore.isReadOnly();
    }

    public void setShouldSaveOnBlur(boolean shouldSaveOnBlur) {
        fShouldSaveOnBlur = shouldSaveOnBlur;
    }

    private static boolean isSaveOnBlur() {
        // Passes true as the fallback for the "EditorSaveOnBlur" preference.
        return Prefs.getBooleanPref("EditorSaveOnBlur", true);
    }
}
