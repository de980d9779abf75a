/*
 * Checks M indenting through MUtilities.indentText and the formatter registered for DefaultMKit.
 * The tests cover smart indenting of blocks, continuations and nested functions, the function
 * indenting scheme set in the kit's settings, block-style reformatting of part of a document, and
 * the range getReformatBlock returns as a keyword is typed.
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mathworks.widgets.text.IndentingStyle;

import javax.swing.JEditorPane;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;

public class MFormatterTest {
    /**
     * Mixes an if/elseif with a nested switch, trailing spaces, a block comment with inner
     * indentation, a continued statement, and a nested function g.
     */
    private static final String FILE = "function y = f(x)\nif x\ny = 1;   \nelseif x > 2\nswitch x\ncase 1\ny = 3;\n"
            + "otherwise\ny = 4;\nend\nend\n%{\n   kept\n%}\nfor i = 1:3\n  y = y + ...\n1;\nz = 2;\nend\n"
            + "  function g\n  x = 1;\n  end\nend\n";

    @Test
    public void smartIndentIndentsBlocksContinuationsAndNestedFunctions() throws Exception {
        // Levels are four spaces: case goes one level under switch and its body one more, the
        // continued line gets an extra level, the block comment text is left as written, and g is
        // indented while f's own body stays at column 0.
        assertEquals("function y = f(x)\nif x\n    y = 1;\nelseif x > 2\n    switch x\n        case 1\n            y = 3;\n"
                + "        otherwise\n            y = 4;\n    end\nend\n%{\n   kept\n%}\nfor i = 1:3\n    y = y + ...\n        1;\n"
                + "    z = 2;\nend\n    function g\n        x = 1;\n    end\nend\n", MUtilities.indentText(FILE));
    }

    @Test
    public void theFunctionSchemeBlockStyleAndTypedKeywordsSteerTheIndent() throws Exception {
        // With "AllFunctionIndent", a function body is indented too; setting the value back to
        // null in finally returns to the default for later tests.
        Settings.setValue(DefaultMKit.class, "function-indenting-type", "AllFunctionIndent");
        try {
            assertEquals("function f\n    x = 1;\nend\n", MUtilities.indentText("function f\nx = 1;\nend\n"));
        } finally {
            Settings.setValue(DefaultMKit.class, "function-indenting-type", null);
        }
        // Under the default scheme, the body's existing indent is removed.
        assertEquals("function f\nx = 1;\nend\n", MUtilities.indentText("function f\n  x = 1;\nend\n"));

        MFormatter formatter = (MFormatter) Formatter.getFormatter(DefaultMKit.class);
        BaseDocument doc = new BaseDocument(DefaultMKit.class, false);
        doc.insertString(0, "  if x\ny = 1;\n    z = 2;", null);
        formatter.setFormattingType(IndentingStyle.BLOCK);
        try {
            // Reformats from offset 7, the start of "y = 1;", to the end; block style gives each
            // line the two-space indent of the line above it.
            formatter.reformat(doc, 7, doc.getLength());
            assertEquals("  if x\n  y = 1;\n  z = 2;", doc.getText(0, doc.getLength()));
        } finally {
            // Smart style is restored in finally because the formatter is shared by every
            // DefaultMKit document.
            formatter.setFormattingType(IndentingStyle.SMART);
        }

        JEditorPane pane = new JEditorPane();
        pane.setDocument(doc);
        doc.insertString(doc.getLength(), "\n    en", null);
        pane.setCaretPosition(doc.getLength());
        // With "en" typed, no keyword is complete yet, so there is nothing to reformat and the
        // result is null.
        assertNull(formatter.getReformatBlock(pane, "n"));
        doc.insertString(doc.getLength(), "d", null);
        pane.setCaretPosition(doc.getLength());
        int endAt = doc.getLength() - 3;
        // Typing "d" completes "end", and the block returned is that word: the last three
        // characters of the document.
        assertArrayEquals(new int[] {endAt, endAt + 3}, formatter.getReformatBlock(pane, "d"));
    }
}
