/*
 * Checks how Java text is painted once the Java settings initializer is registered with the
 * NetBeans settings. The nested kit supplies the Java lexer, formatter and syntax support.
 * Documents built on that kit get the Java draw layer, and PaintedRuns turns the painted document
 * into text, colour and font-style triples. A class-level setup registers the initializer before
 * any document exists, and the second test flips the highlighting preference around a settings
 * reset.
 */
package com.mathworks.widgets.text.java;

import static org.junit.Assert.assertEquals;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.PaintedRuns;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.ext.java.JavaDrawLayerFactory;
import org.netbeans.editor.ext.java.JavaSyntax;

public class MWJavaSettingsInitializerTest {
    /** A kit with the Java lexer, settings, formatter and syntax support, as JavaKit sets them up. */
    public static class JavaTestKit extends BaseKit {
        /**
         * Lexes documents of this kit with the NetBeans Java lexer, set to language level "1.5".
         */
        @Override
        public Syntax createSyntax(Document doc) {
            return new JavaSyntax("1.5");
        }

        @Override
        public Formatter createFormatter() {
            // The formatter is given this kit's class, which is also the class the initializer is
            // registered for.
            return new MWJavaFormatter(getClass());
        }

        @Override
        public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
            return new MWJavaSyntaxSupport(doc);
        }
    }

    @BeforeClass
    public static void registerTheInitializer() {
        // Registered once before any test builds a document, so the settings read by the kit
        // include what this initializer sets.
        Settings.addInitializer(new MWJavaSettingsInitializer(JavaTestKit.class));
    }

    /**
     * Inserts the text first and then adds the Java draw layer at 1010, so painting goes through
     * that layer as well as the token colours.
     */
    private static BaseDocument javaDocument(String text) throws Exception {
        BaseDocument doc = new BaseDocument(JavaTestKit.class, false);
        doc.insertString(0, text, null);
        doc.addLayer(new JavaDrawLayerFactory.JavaLayer(), 1010);
        return doc;
    }

    @Test
    public void javaTextIsPaintedInTheJavaColorsWithMethodNamesInTheMethodStyle() throws Exception {
        Color text = Color.black;
        // Expected runs come as text, colour, font-style triples: the keyword and comment use the
        // editor's Java colours, "f" followed by "(" is bold, and punctuation and spaces keep
        // black plain text.
        assertEquals(Arrays.asList("int", EditorPrefsAccessor.getJavaKeywordsColor(), Font.PLAIN, " ", text, Font.PLAIN,
                "f", text, Font.BOLD, "(", text, Font.PLAIN, ")", text, Font.PLAIN, " ", text, Font.PLAIN,
                "/* c */", EditorPrefsAccessor.getJavaCommentColor(), Font.PLAIN),
                PaintedRuns.of(javaDocument("int f() /* c */")));
    }

    @Test
    public void withJavaHighlightingOffTheTokensKeepTheTextColor() throws Exception {
        // Settings.reset after the preference change discards the settings built so far, so the
        // next document's lookup reflects highlighting off.
        Prefs.setBooleanPref("EditorJavaSyntaxHighlighting", false);
        Settings.reset();
        try {
            // With highlighting off, the keyword and the character literal are painted black and
            // plain like the space between them.
            assertEquals(Arrays.asList("int", Color.black, Font.PLAIN, " ", Color.black, Font.PLAIN,
                    "'c'", Color.black, Font.PLAIN), PaintedRuns.of(javaDocument("int 'c'")));
        } finally {
            // Restored in finally and followed by another reset so later tests see highlighting on
            // again, even when the assertion fails.
            Prefs.setBooleanPref("EditorJavaSyntaxHighlighting", true);
            Settings.reset();
        }
    }
}
