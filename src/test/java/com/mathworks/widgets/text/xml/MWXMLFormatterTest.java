/*
 * Reads a fixed XML text into a BaseDocument whose kit pairs XMLDefaultSyntax with MWXMLFormatter,
 * reformats the whole document and compares the result. NoIndentXmlKit lets the "indenting-type"
 * setting be given to a kit class of its own, and since the formatter is built with getClass(), it
 * sees that class.
 */
package com.mathworks.widgets.text.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.swing.text.Document;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.modules.xml.text.syntax.XMLDefaultSyntax;

public class MWXMLFormatterTest {
    /** A kit with the XML lexer and formatter, as XMLKit sets them up. */
    public static class XmlKit extends BaseKit {
        @Override
        public Syntax createSyntax(Document doc) {
            return new XMLDefaultSyntax();
        }

        @Override
        public Formatter createFormatter() {
            return new MWXMLFormatter(getClass());
        }
    }

    public static class NoIndentXmlKit extends XmlKit {
    }

    /**
     * Every row starts unindented. The b tag's attributes run over two rows, and the comment also
     * spans two rows.
     */
    private static final String XML = "<a>\n<b x=\"1\"\ny=\"2\">\n<c/>\ntext\n</b>\n<!-- c\n  d -->\n</a>";

    private static BaseDocument doc(Class kit) throws Exception {
        BaseDocument doc = new BaseDocument(kit, false);
        doc.read(new StringReader(XML), 0);
        return doc;
    }

    @Test
    public void smartIndentingIndentsRowsByTheElementsOpenAtTheirStart() throws Exception {
        BaseDocument doc = doc(XmlKit.class);
        // Each row is indented by 4 per element open at its start; y="2" continues b's start tag
        // and goes to 8. The comment's second row keeps its own "  d -->".
        doc.getFormatter().reformat(doc, 0, doc.getLength());
        // a row inside a comment begun above keeps its indent
        assertEquals("<a>\n    <b x=\"1\"\n        y=\"2\">\n        <c/>\n        text\n    </b>\n    <!-- c\n  d -->\n</a>",
                doc.getText(0, doc.getLength()));
    }

    @Test
    public void theNoIndentStyleLeavesRowsAsTheyAre() throws Exception {
        // The setting is made before the document is built, and only for the NoIndentXmlKit class.
        Settings.setValue(NoIndentXmlKit.class, "indenting-type", "NoIndent");
        BaseDocument doc = doc(NoIndentXmlKit.class);
        doc.getFormatter().reformat(doc, 0, doc.getLength());
        assertEquals(XML, doc.getText(0, doc.getLength()));
    }
}
