package com.mathworks.widgets.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.services.Prefs;

import java.awt.Color;

import org.junit.Rule;
import org.junit.Test;

public class OldPreferencesKeysTest {
    @Rule
    public PrefsFolder prefs = new PrefsFolder();

    @Test
    public void oldValuesMoveToTheNewKeysOfTheirType() {
        Prefs.setColorPref("Editorxml-xml-processing-instruction-color", new Color(10, 20, 30));
        Prefs.setStringPref("EditorIndentMode", "BlockIndent");
        Prefs.setBooleanPref("EditorJavaSyntaxHighlighting", false);
        Prefs.setStringPref("Editor.Language.MATLAB.Indenting", "SmartIndent");

        OldPreferencesKeys.transferOldKeysToNewKeys();

        assertEquals(new Color(10, 20, 30), Prefs.getColorPref("Editor.Language.XML.Color.pi-content"));
        assertEquals("BlockIndent", Prefs.getStringPref("Editor.Language.MATLAB.Indenting"));
        assertFalse(Prefs.getBooleanPref("Editor.Language.Java.SyntaxHighlighting", true));
        assertFalse(Prefs.exists("Editorxml-xml-processing-instruction-color"));
        assertFalse(Prefs.exists("EditorIndentMode"));
        assertFalse(Prefs.exists("EditorJavaSyntaxHighlighting"));
        // keys never set stay absent
        assertFalse(Prefs.exists("Editor.Language.C.Extensions"));
    }

    @Test
    public void aSecondRunChangesNothing() {
        Prefs.setStringPref("Editorm-Ext", "m;mlx");
        OldPreferencesKeys.transferOldKeysToNewKeys();
        Prefs.setStringPref("Editor.Language.MATLAB.Extensions", "m");

        OldPreferencesKeys.transferOldKeysToNewKeys();

        assertEquals("m", Prefs.getStringPref("Editor.Language.MATLAB.Extensions"));
        assertTrue(Prefs.exists("Editor.Language.MATLAB.Extensions"));
    }
}
