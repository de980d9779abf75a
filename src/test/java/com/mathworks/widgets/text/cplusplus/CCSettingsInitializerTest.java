/*
 * Registers CCSettingsInitializer for a bare BaseKit subclass that uses the C/C++ lexer. It then
 * checks that a document of that kit paints preprocessor, comment and character tokens in
 * EditorPrefsAccessor's C colors and all other text in black, every run in plain style.
 */
package com.mathworks.widgets.text.cplusplus;

import static org.junit.Assert.assertEquals;

import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.PaintedRuns;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.text.Document;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.modules.cnd.editor.cplusplus.CCSyntax;

public class CCSettingsInitializerTest {
    /** A kit with the C/C++ lexer and settings, as CCKit sets them up. */
    public static class CTestKit extends BaseKit {
        @Override
        public Syntax createSyntax(Document doc) {
            return new CCSyntax();
        }
    }

    @Test
    public void cTextIsPaintedInTheCColorsWithBothCommentsInTheCommentColor() throws Exception {
        // The initializer is added for CTestKit's class, so its settings apply to documents of
        // that kit.
        Settings.addInitializer(new CCSettingsInitializer(CTestKit.class));
        BaseDocument doc = new BaseDocument(CTestKit.class, false);
        doc.insertString(0, "#include x /* c */ 'a' // d", null);
        // Text that is not a colored token, spaces included, is expected in black.
        Color text = Color.black;
        Color comment = EditorPrefsAccessor.getCCommentColor();
        // Runs come as text, color and style. Both the block comment and the line comment take the
        // same comment color.
        assertEquals(Arrays.asList("#include", EditorPrefsAccessor.getCPreprocessorColor(), Font.PLAIN,
                " ", text, Font.PLAIN, "x", text, Font.PLAIN, " ", text, Font.PLAIN, "/* c */", comment, Font.PLAIN,
                " ", text, Font.PLAIN, "'a'", EditorPrefsAccessor.getCCharColor(), Font.PLAIN, " ", text, Font.PLAIN,
                "// d", comment, Font.PLAIN), PaintedRuns.of(doc));
    }
}
