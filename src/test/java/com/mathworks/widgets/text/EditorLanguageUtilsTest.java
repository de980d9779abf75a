/*
 * Checks how EditorLanguageUtils finds languages by file name and MIME type, and how it indents
 * text for one. Languages are looked up from the registered list, with Plain as the fallback when
 * no extension matches. findLanguage returns null for an unknown MIME type. Only a language whose
 * formatter is smart supports indentText.
 */
package com.mathworks.widgets.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.widgets.SyntaxHighlightingUtils;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MSyntaxHighlighting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EditorLanguageUtilsTest {
    @Test
    public void fileNamesAndMimeTypesGiveTheRegisteredLanguagesWithPlainTextLast() {
        List<String> names = new ArrayList<>();
        for (EditorLanguage language : EditorLanguageUtils.getLanguages()) {
            names.add(language.getInternalName());
        }
        // The registered languages come back in this order, with Plain last as the catch-all.
        assertEquals("[MATLAB, VHDL, XML, Plain]", names.toString());

        assertEquals("MATLAB", EditorLanguageUtils.getLanguageFromFilename("f.m").getInternalName());
        // Extension matching ignores case: "VHD" finds VHDL.
        assertEquals("VHDL", EditorLanguageUtils.getLanguageFromFilename("chip.VHD").getInternalName());
        // Only the file's own extension counts: the ".m" in the directory name does not make the
        // page MATLAB, and the page gets the XML MIME type.
        assertEquals("text/xml-MATLAB", EditorLanguageUtils.getMimeTypeFromFilename("dir.m/page.html"));
        // A name with no extension falls back to Plain.
        assertEquals("Plain", EditorLanguageUtils.getLanguageFromFilename("readme").getInternalName());
        assertSame(MLanguage.class, EditorLanguageUtils.findLanguage("text/m-MATLAB").getClass());
        assertNull(EditorLanguageUtils.findLanguage("text/x-none"));
        assertSame(MSyntaxHighlighting.class,
                SyntaxHighlightingUtils.findSyntaxHighlighting(EditorLanguageUtils.findLanguage("text/m-MATLAB")).getClass());
    }

    @Test
    public void onlyALanguageWithASmartFormatterIndentsText() {
        EditorLanguage m = EditorLanguageUtils.findLanguage("text/m-MATLAB");
        assertTrue(EditorLanguageUtils.isSmartIndentingSupported(m));
        // VHDL's formatter is not smart, so smart indenting is unsupported for it.
        assertFalse(EditorLanguageUtils.isSmartIndentingSupported(EditorLanguageUtils.findLanguage("text/vhdl-MATLAB")));
        // The M language indents the body four spaces and brings "end" back to column 0.
        assertEquals("if x\n    y = 1;\nend", EditorLanguageUtils.indentText(m, "if x\ny = 1;\n  end"));
    }
}
