/*
 * Checks DocumentUtils' line helpers, line-ending handling and indentText on NetBeans
 * BaseDocuments. The test text "a = 1;\n   \n  x = 2;" puts the breaks at offsets 6 and 10 and the
 * "x" at 13, and the worked offsets below follow from this. StyledFormatter lets the test observe
 * that indentText switches the formatter to SMART while it reformats and restores the previous
 * style afterwards.
 */
package com.mathworks.widgets.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.util.LineBreak;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Formatter;

public class DocumentUtilsTest {
    /** A formatter whose style the helper switches to SMART for one reformat. */
    static class StyledFormatter extends Formatter implements SmartFormatter {
        IndentingStyle fStyle = IndentingStyle.NONE;
        /**
         * Style seen while a line was being indented; it stays null if indentLine never runs.
         */
        IndentingStyle fStyleWhileFormatting;

        StyledFormatter() {
            super(BaseKit.class);
        }

        public IndentingStyle getFormattingType() {
            return fStyle;
        }

        public void setFormattingType(IndentingStyle style) {
            fStyle = style;
        }

        /**
         * Captures the style in force during the reformat, then indents as the base Formatter
         * would.
         */
        @Override
        public int indentLine(javax.swing.text.Document doc, int offset) {
            fStyleWhileFormatting = fStyle;
            return super.indentLine(doc, offset);
        }
    }

    private static BaseDocument doc(String text) throws Exception {
        BaseDocument doc = new BaseDocument(BaseKit.class, false);
        doc.read(new StringReader(text), 0);
        return doc;
    }

    @Test
    public void lineHelpersFindRowEndsAndLeadingWhitespace() throws Exception {
        BaseDocument doc = doc("a = 1;\n   \n  x = 2;");
        assertEquals(6, DocumentUtils.getRowEndFromLine(doc, 0));
        assertEquals(10, DocumentUtils.getRowEndFromLine(doc, 1));
        assertEquals(-1, DocumentUtils.getRowEndFromLine(doc, 3));
        assertEquals("   ", DocumentUtils.getInitialWhitespaceOnLine(doc, 8));
        assertEquals("  ", DocumentUtils.getInitialWhitespaceOnLine(doc, 15));
        // Offset 13, just before "x", still counts as within the leading whitespace; offset 14,
        // after it, does not.
        assertTrue(DocumentUtils.isWithinInitialWhitespace(doc, 13));
        assertFalse(DocumentUtils.isWithinInitialWhitespace(doc, 14));
        assertEquals(13, DocumentUtils.getLineStartAfterWhitespace(doc, 2));
        assertEquals(7, DocumentUtils.getLineStartAfterWhitespace(doc, 1));
        assertEquals(2, DocumentUtils.getLineNumberFromPosition(doc, 13));
        // An offset past the end of the text gives -1.
        assertEquals(-1, DocumentUtils.getLineNumberFromPosition(doc, 99));
    }

    @Test
    public void lineEndingStyleIsThatOfTheTextReadAndIsWrittenBack() throws Exception {
        BaseDocument doc = doc("one\r\ntwo\r\n");
        assertEquals(LineBreak.WINDOWS, DocumentUtils.getLineEndingStyle(doc));
        // Reading records the "\r\n" style but stores plain "\n" in the document.
        assertEquals("one\ntwo\n", doc.getText(0, doc.getLength()));

        // Writing converts the document's "\n" line breaks to the chosen style, here "\r".
        DocumentUtils.setLineEndingStyle(doc, LineBreak.MAC);
        StringWriter out = new StringWriter();
        doc.write(out, 0, doc.getLength());
        assertEquals("one\rtwo\r", out.toString());
    }

    @Test
    public void indentTextReformatsSmartlyAndRestoresTheStyle() throws Exception {
        BaseDocument doc = doc("if x\n      y\nend");
        StyledFormatter formatter = new StyledFormatter();

        // Returns the reformatted text of the range; the base Formatter's indentLine left y with
        // no indent.
        String text = DocumentUtils.indentText(doc, formatter, 0, doc.getLength());

        assertEquals("if x\ny\nend", text);
        assertEquals(IndentingStyle.SMART, formatter.fStyleWhileFormatting);
        assertEquals(IndentingStyle.NONE, formatter.getFormattingType());
    }

    @Test(expected = IllegalArgumentException.class)
    public void indentTextRefusesAFormatterThatIsNotSmart() throws Exception {
        BaseDocument doc = doc("x");
        // A Formatter that does not implement SmartFormatter is rejected with
        // IllegalArgumentException.
        DocumentUtils.indentText(doc, new Formatter(BaseKit.class), 0, 1);
    }
}
