/*
 * Tests OldPreferencesKeys.transferOldKeysToNewKeys, which copies values from old editor
 * preference keys to the new per-language keys and removes the old keys. PrefsFolder starts each
 * test from an empty preferences folder. The tests cover a color, a string and a boolean value
 * being moved, a second run leaving a newer value alone, and moved and newly set keys reaching an
 * open SyntaxTextPane's coloring and its file type lookup.
 */
package com.mathworks.widgets.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.Gui;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.xml.XMLSyntaxHighlighting;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.netbeans.editor.BaseDocument;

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
        // A value already at the new key is replaced by the old key's value: "SmartIndent" gives
        // way to "BlockIndent".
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
        // The first run has already removed the old key, so the second run finds nothing to move
        // and the newer "m" stays.
        Prefs.setStringPref("Editor.Language.MATLAB.Extensions", "m");

        OldPreferencesKeys.transferOldKeysToNewKeys();

        assertEquals("m", Prefs.getStringPref("Editor.Language.MATLAB.Extensions"));
        assertTrue(Prefs.exists("Editor.Language.MATLAB.Extensions"));
    }

    /**
     * Sets the content type and text on the event thread, then returns the painted entry that
     * follows the token's text.
     */
    private static Object colorOf(SyntaxTextPane pane, String mimeType, String text, String token) throws Exception {
        Gui.onEdt(() -> {
            pane.setContentType(mimeType);
            pane.setText(text);
        });
        List<Object> runs = PaintedRuns.of((BaseDocument) pane.getDocument());
        return runs.get(runs.indexOf(token) + 1);
    }

    private static String typeOf(SyntaxTextPane pane, String extension) throws Exception {
        // An empty temporary file with the given suffix. Reading it makes the pane choose its
        // content type from the extension.
        File file = File.createTempFile("tool", extension);
        Gui.onEdt(() -> {
            pane.read(file);
            return null;
        });
        return pane.getContentType();
    }

    @Test
    public void movedAndNewLanguageKeysReachAnOpenPane() throws Exception {
        // Registered before the pane is created, so the kits' settings follow the preferences.
        KitHost.registerInitializers();
        SyntaxTextPane pane = Gui.onEdt(SyntaxTextPane::new);
        Prefs.setColorPref("Editorjava-keywords", new Color(10, 120, 30));
        Prefs.setStringPref("Editorm-Ext", "m;mm");
        // The transfer runs after the pane exists, so the pane has to pick up preferences changed
        // later.
        OldPreferencesKeys.transferOldKeysToNewKeys();
        Prefs.setColorPref(XMLSyntaxHighlighting.TAG.getPreferenceKey(), new Color(200, 20, 20));
        EditorPreferences.setFileExtensions(MLanguage.INSTANCE, Arrays.asList("m", "mm", "mx"));
        assertEquals(new Color(10, 120, 30), colorOf(pane, SyntaxTextPane.JAVA_MIME_TYPE, "class A {}", "class"));
        assertEquals(new Color(200, 20, 20), colorOf(pane, SyntaxTextPane.XML_MIME_TYPE, "<a/>", "<a"));
        // ".mm" comes from the moved old extension key, and ".mx" only from the new setter.
        assertEquals(SyntaxTextPane.M_MIME_TYPE, typeOf(pane, ".mm"));
        assertEquals(SyntaxTextPane.M_MIME_TYPE, typeOf(pane, ".mx"));
    }
}
