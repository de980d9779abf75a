/*
 * Checks BlockFormatLayer through a kit whose formatter has that layer alone. doc() creates each
 * document for BlockKit, so its getFormatter() yields the block formatter from createFormatter.
 * The tests show that each reformatted line takes the indent of the nearest line above that is not
 * white, and that indentLine changes only its own line.
 */
package com.mathworks.widgets.text;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.ext.ExtFormatter;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatWriter;

public class BlockFormatLayerTest {
    /** A kit whose formatter block-indents, as a language kit sets one up. */
    public static class BlockKit extends BaseKit {
        @Override
        public Formatter createFormatter() {
            return new ExtFormatter(getClass()) {
                @Override
                protected void initFormatLayers() {
                    addFormatLayer(new BlockFormatLayer() {
                        @Override
                        protected FormatSupport createFormatSupport(FormatWriter fw) {
                            // Gives the layer its format support over the writer, passing null as
                            // the second argument.
                            return new BlockFormatSupport(fw, null);
                        }
                    });
                }
            };
        }
    }

    private static BaseDocument doc(String text) throws Exception {
        BaseDocument doc = new BaseDocument(BlockKit.class, false);
        doc.read(new StringReader(text), 0);
        return doc;
    }

    @Test
    public void eachLineTakesTheIndentOfTheLastLineAboveThatIsNotWhite() throws Exception {
        BaseDocument doc = doc("  x\na\n\n      b\nc");
        // Reformatting starts at offset 4, the start of "a", so "  x" is left alone and only lends
        // its two-space indent. Lines a, c and the more deeply indented b all come out at two
        // spaces.
        doc.getFormatter().reformat(doc, 4, doc.getLength());
        // the white line is indented too
        assertEquals("  x\n  a\n  \n  b\n  c", doc.getText(0, doc.getLength()));
    }

    @Test
    public void indentingOneLineLeavesTheOthers() throws Exception {
        BaseDocument doc = doc("    a\nb\nc");
        // Offset 6 is the start of "b" ("    a\n" is six characters), so only that line is
        // indented, and "c" keeps no indent.
        int firstNonWhite = doc.getFormatter().indentLine(doc, 6);
        assertEquals("    a\n    b\nc", doc.getText(0, doc.getLength()));
        // The return value is where the line's first non-white character now sits: 6 + 4 = 10.
        assertEquals(10, firstNonWhite);
    }
}
