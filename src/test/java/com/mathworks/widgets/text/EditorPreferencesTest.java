/*
 * Checks that EditorPreferences gives back what was set, gives defaults before that, and tells
 * indenting listeners of changes. The PrefsFolder rule gives each test an empty preferences folder
 * and removes the values it set, so each test starts from the defaults. The first test works on a
 * language made here. The second registers a listener and then changes the XML language's
 * preferences.
 */
package com.mathworks.widgets.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.services.Prefs;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.EditorKit;

import org.junit.Rule;
import org.junit.Test;

public class EditorPreferencesTest {
    @Rule
    public PrefsFolder prefs = new PrefsFolder();

    /**
     * A language made by the test, with internal name "Test", so its keys take the form
     * "Editor.Language.Test.*". Its default extension list ["t"] is what getFileExtensions returns
     * before any set.
     */
    private static final EditorLanguage LANGUAGE = new EditorLanguage() {
        public String getMimeType() { return "text/x-test"; }
        public String getInternalName() { return "Test"; }
        public String getName() { return "Test"; }
        public String getDescription() { return "Test"; }
        public EditorLanguagePriority getPriority() { return EditorLanguagePriority.COMMON; }
        public boolean isMatchingExtension(String extension) { return false; }
        public List<String> getDefaultExtensions() { return Arrays.asList("t"); }
        public EditorKit createDefaultKit() { return null; }
    };

    @Test
    public void valuesSetAreReadBackAndDefaultsApplyUntilThen() {
        assertEquals(Arrays.asList("t"), EditorPreferences.getFileExtensions(LANGUAGE));
        assertEquals(IndentingStyle.SMART, EditorPreferences.getIndentingStyle(LANGUAGE));

        EditorPreferences.setFileExtensions(LANGUAGE, Arrays.asList("t", "tt"));
        EditorPreferences.setIndentingStyle(LANGUAGE, IndentingStyle.BLOCK);
        // Read before they are overwritten so that the finally block can put them back even when
        // an assertion fails.
        int spacesPerTab = EditorPrefsAccessor.getSpacesPerTab();
        boolean toSpaces = EditorPrefsAccessor.isTabChangedToSpaces();
        EditorPreferences.setSpacesPerTab(3);
        EditorPreferences.setTabChangedToSpaces(false);
        try {
            assertEquals(Arrays.asList("t", "tt"), EditorPreferences.getFileExtensions(LANGUAGE));
            // Extensions are stored joined by ";" under a key built from the internal name: ["t",
            // "tt"] becomes "t;tt" under Editor.Language.Test.Extensions.
            assertEquals("t;tt", Prefs.getStringPref("Editor.Language.Test.Extensions"));
            assertEquals(IndentingStyle.BLOCK, EditorPreferences.getIndentingStyle(LANGUAGE));
            assertEquals(3, EditorPrefsAccessor.getSpacesPerTab());
            assertFalse(EditorPrefsAccessor.isTabChangedToSpaces());
            // The language's indenting key has the form Editor.Language.<internal name>.Indenting.
            assertTrue(EditorPreferences.isIndentingPreference(LANGUAGE, "Editor.Language.Test.Indenting"));
        } finally {
            // the panes of other tests keep the editor's tab settings
            EditorPreferences.setSpacesPerTab(spacesPerTab);
            EditorPreferences.setTabChangedToSpaces(toSpaces);
        }
    }

    @Test
    public void anIndentingChangeReachesTheListenersOfTheRegisteredLanguages() {
        List<String> heard = new java.util.ArrayList<>();
        // Registered before any change, and records only the key of each event it receives.
        EditorPreferences.listenToIndentingPreferences(e -> heard.add(e.getPrefKey()));
        EditorLanguage xml = EditorLanguageUtils.findLanguage("text/xml-MATLAB");
        IndentingStyle style = EditorPreferences.getIndentingStyle(xml);

        EditorPreferences.setIndentingStyle(xml, IndentingStyle.NONE);
        // An extensions change between the two indenting changes adds no entry to the recorded
        // keys.
        EditorPreferences.setFileExtensions(xml, Arrays.asList("xml"));
        EditorPreferences.setIndentingStyle(xml, style);

        // Each of the two indenting sets gives one event with the XML indenting key, including the
        // set that restores the old style.
        assertEquals(Arrays.asList("Editor.Language.XML.Indenting", "Editor.Language.XML.Indenting"), heard);
        assertTrue(EditorPreferences.isIndentingPreference(xml, heard.get(0)));
        // The key carries the XML internal name, so it is not an indenting key of the test
        // language.
        assertFalse(EditorPreferences.isIndentingPreference(LANGUAGE, heard.get(0)));
    }
}
