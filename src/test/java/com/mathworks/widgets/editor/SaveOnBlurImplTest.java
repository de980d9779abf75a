/*
 * Checks that SaveOnBlurImpl answers true only when its store has a backing file, the dirty
 * supplier reports true, the shared EditorSaveOnBlur preference is on, and saving on blur was not
 * switched off on that instance.
 */
package com.mathworks.widgets.editor;

import static org.junit.Assert.assertEquals;

import com.mathworks.matlab.api.editor.SaveOnBlur;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.datamodel.TextFileBackingStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.Document;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveOnBlurImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlyADirtyWritableFileIsSavedOnBlurWhileThePreferenceAllows() throws Exception {
        File file = folder.newFile("a.m");
        // A one-element array lets the lambda read a value the test changes between calls.
        boolean[] dirty = {true};
        TextFileBackingStore store = TextFileBackingStore.createWithExistentBackingFile(file, StandardCharsets.UTF_8);
        SaveOnBlur onBlur = new SaveOnBlurImpl<Document>(store, () -> dirty[0]);
        // This store has no backing file, so the answer stays false even though its supplier
        // always reports dirty.
        SaveOnBlur unsaved = new SaveOnBlurImpl<Document>(TextFileBackingStore.createWithNoBackingFile(), () -> true);
        List<Boolean> answers = new ArrayList<>();
        answers.add(onBlur.shouldSaveOnBlur());
        answers.add(unsaved.shouldSaveOnBlur());
        dirty[0] = false;
        answers.add(onBlur.shouldSaveOnBlur());
        dirty[0] = true;
        Prefs.setBooleanPref("EditorSaveOnBlur", false);
        // Prefs holds state outside this test, so the finally block turns the preference back on
        // even when the call fails.
        try {
            answers.add(onBlur.shouldSaveOnBlur());
        } finally {
            Prefs.setBooleanPref("EditorSaveOnBlur", true);
        }
        onBlur.setShouldSaveOnBlur(false);
        answers.add(onBlur.shouldSaveOnBlur());
        // In order: dirty with a file, no file, clean, preference off, and instance flag off; only
        // the first answer is true.
        assertEquals(Arrays.asList(true, false, false, false, false), answers);
    }
}
