/*
 * Re-indents M source text by loading the string into a fresh document for DefaultMKit, running an
 * MFormatter over the whole document in SMART style and writing the document back out as a string.
 * The formatter's previous style is restored in a finally block, so a failed reformat leaves it
 * unchanged.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.IndentingStyle;
import com.mathworks.widgets.text.SmartFormatter;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;

public class MUtilities
{
    public static String indentText(String text) throws IOException, BadLocationException
    {
        BaseDocument baseDocument = new BaseDocument(DefaultMKit.class, false);

        readIntoDocument(text, baseDocument);

        MFormatter smartFormatter = new MFormatter(DefaultMKit.class);

        // The range from 0 to the length covers the whole text that was read in.
        return indentText(baseDocument, smartFormatter, 0, baseDocument.getLength());
    }

    private static String indentText(final BaseDocument baseDocument, final Formatter smartFormatter, final int from, final int to)
            throws BadLocationException, IOException
    {
        // The assertion runs only with assertions enabled; otherwise a formatter of another type
        // fails with a ClassCastException on the cast below.
        assert (smartFormatter instanceof SmartFormatter);

        IndentingStyle originalType = ((SmartFormatter) smartFormatter).getFormattingType();

        Writer writer = new StringWriter();

        try
        {
            ((SmartFormatter) smartFormatter).setFormattingType(IndentingStyle.SMART);
            smartFormatter.reformat(baseDocument, from, to);

            // Reads back the whole document, because reformatting can change its length.
            baseDocument.write(writer, 0, baseDocument.getLength());
        }
        finally
        {
            ((SmartFormatter) smartFormatter).setFormattingType(originalType);

            // Closing a StringWriter keeps its buffer, so toString after the finally block still
            // returns the text.
            writer.close();
        }

        return writer.toString();
    }

    private static void readIntoDocument(final String text, final BaseDocument baseDocument)
            throws IOException, BadLocationException
    {
        Reader reader = new StringReader(text);

        // The text is inserted at offset 0 of the new, empty document.
        baseDocument.read(reader, 0);
    }
}
