/*
 * Reformats one fixed Java snippet with the formatter of two test kits and compares the result.
 * The smart style indents rows by the braces open at their start, and the "NoIndent" style leaves
 * the text unchanged.
 */
package com.mathworks.widgets.text.java;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Settings;

public class MWJavaFormatterTest {
    /**
     * A separate kit class, so the indenting-type setting made for it does not reach JavaTestKit.
     */
    public static class NoIndentJavaKit extends MWJavaSettingsInitializerTest.JavaTestKit {
    }

    /**
     * The snippet has a "}" inside a line comment and a block comment spread over two rows.
     */
    private static final String CODE = "class A {\nvoid f() {\nx(); // }\n}\n/* a\n   b */\n}";

    private static String reformat(Class kit) throws Exception {
        BaseDocument doc = new BaseDocument(kit, false);
        doc.insertString(0, CODE, null);
        // Reformats the whole document with the formatter that the document's kit settings supply.
        doc.getFormatter().reformat(doc, 0, doc.getLength());
        return doc.getText(0, doc.getLength());
    }

    @Test
    public void smartIndentingIndentsRowsByTheBracesOpenAtTheirStart() throws Exception {
        // a brace in a comment counts for nothing; a row inside a comment begun above keeps its indent
        assertEquals("class A {\n    void f() {\n        x(); // }\n    }\n    /* a\n   b */\n}",
                reformat(MWJavaSettingsInitializerTest.JavaTestKit.class));
    }

    @Test
    public void theNoIndentStyleLeavesRowsAsTheyAre() throws Exception {
        // The setting is stored against the kit class, so only documents of NoIndentJavaKit see
        // it.
        Settings.setValue(NoIndentJavaKit.class, "indenting-type", "NoIndent");
        assertEquals(CODE, reformat(NoIndentJavaKit.class));
    }
}
