package com.mathworks.widgets.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.EditorKit;

import org.junit.Test;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.ext.ExtFormatter;
import org.netbeans.editor.ext.ExtKit;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatWriter;

public class EditorLanguageUtilsTest {
    /** A language as a plug-in registers it (META-INF/services of the tests). */
    public abstract static class TestLanguage implements EditorLanguage {
        private final String fName;
        private final List<String> fExtensions;

        TestLanguage(String name, String... extensions) {
            fName = name;
            fExtensions = Arrays.asList(extensions);
        }

        public String getMimeType() { return "text/x-" + fName; }
        public String getInternalName() { return fName; }
        public String getName() { return fName; }
        public String getDescription() { return fName; }
        public EditorLanguagePriority getPriority() { return EditorLanguagePriority.COMMON; }
        public boolean isMatchingExtension(String extension) { return fExtensions.contains(extension); }
        public List<String> getDefaultExtensions() { return fExtensions; }
    }

    /** A kit whose formatter indents smartly (here: as the line above). */
    public static class SmartKit extends ExtKit {
        static class SmartBlockFormatter extends ExtFormatter implements SmartFormatter {
            private IndentingStyle fStyle = IndentingStyle.BLOCK;

            SmartBlockFormatter(Class kitClass) {
                super(kitClass);
            }

            @Override
            protected void initFormatLayers() {
                addFormatLayer(new BlockFormatLayer() {
                    @Override
                    protected FormatSupport createFormatSupport(FormatWriter fw) {
                        return new BlockFormatSupport(fw, null);
                    }
                });
            }

            public IndentingStyle getFormattingType() { return fStyle; }
            public void setFormattingType(IndentingStyle style) { fStyle = style; }
        }

        @Override
        public Formatter createFormatter() {
            return new SmartBlockFormatter(getClass());
        }
    }

    public static class Beta extends TestLanguage {
        public Beta() { super("Beta", "b", "shared"); }
        public EditorKit createDefaultKit() { return new SmartKit(); }
    }

    public static class Alpha extends TestLanguage {
        public Alpha() { super("Alpha", "a", "shared"); }
        public EditorKit createDefaultKit() { return new ExtKit(); }
    }

    @Test
    public void fileNamesAndMimeTypesGiveTheRegisteredLanguages() {
        List<EditorLanguage> languages = EditorLanguageUtils.getLanguages();
        assertEquals(2, languages.size());
        assertEquals("Alpha", languages.get(0).getInternalName());

        assertEquals("Beta", EditorLanguageUtils.getLanguageFromFilename("notes.b").getInternalName());
        // the first language in order wins an extension that two claim
        assertEquals("Alpha", EditorLanguageUtils.getLanguageFromFilename("x.shared").getInternalName());
        assertEquals("text/x-Beta", EditorLanguageUtils.getMimeTypeFromFilename("dir.a/y.b"));
        assertSame(languages.get(1), EditorLanguageUtils.findLanguage("text/x-Beta"));
        assertNull(EditorLanguageUtils.findLanguage("text/x-none"));
        assertTrue(EditorLanguageUtils.getLanguageFromFilename("k.b").createDefaultKit() instanceof SmartKit);
    }

    @Test(expected = IllegalStateException.class)
    public void aFileNoLanguageAcceptsIsAnError() {
        EditorLanguageUtils.getLanguageFromFilename("readme");
    }

    @Test
    public void onlyALanguageWithASmartFormatterIndentsText() {
        EditorLanguage beta = EditorLanguageUtils.findLanguage("text/x-Beta");
        EditorLanguage alpha = EditorLanguageUtils.findLanguage("text/x-Alpha");
        assertTrue(EditorLanguageUtils.isSmartIndentingSupported(beta));
        assertFalse(EditorLanguageUtils.isSmartIndentingSupported(alpha));
        assertEquals("x\ny\nz", EditorLanguageUtils.indentText(beta, "x\n  y\n      z"));
    }
}
