package com.mathworks.widgets.text;

import com.mathworks.util.LineBreak;
import com.mathworks.util.Log;

import java.io.StringWriter;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Utilities;

/**
 * Utility class for styled document operations.
 */
public class DocumentUtils {

    // No need to construct this ever
    private DocumentUtils() {}

    /**
     * Returns the offset of the end of the row <code>line</code> integer.
     *
     * <code>line</code> for this document is zero based. The returned position is
     * the index of the end of <code>line</code> excluding the newline character on the line.
     * This value can be incremented to get the index of the start of the next line.
     *
     * @param doc   document to operate upon
     * @param line  line number to start from
     * @return      the position of the end of <code>line</code>, or -1 if the line is not found
     * @throws BadLocationException
     *             thrown if the line is out of range
     */
    public static int getRowEndFromLine(BaseDocument doc, int line)
            throws BadLocationException
    {
        // getRowStartFromLineOffset returns -1 when the line does not exist. That -1 is returned
        // as is and never passed to getRowEnd as an offset.
        int start = Utilities.getRowStartFromLineOffset(doc, line);
        return start == -1 ? -1 : Utilities.getRowEnd(doc, start);
    }

    /**
     * Returns the whitespace at the start of the line containing <code>offset</code>.
     *
     * @param doc    document to operate upon
     * @param offset offset of a position on the line
     * @return       string from start of line to the first non-whitespace character,
     *               or to the end of the line if it is all whitespace
     * @throws BadLocationException
     */
    public static String getInitialWhitespaceOnLine(BaseDocument doc, int offset) throws BadLocationException {
        int lineEnd = Utilities.getRowEnd(doc, offset);
        int lineStart = Utilities.getRowStart(doc, offset);
        // getFirstNonWhiteFwd searches only [lineStart, lineEnd), so it never looks into the next
        // line. It returns -1 when no non-white character is found.
        int nonWhiteStart = Utilities.getFirstNonWhiteFwd(doc, lineStart, lineEnd);
        if (nonWhiteStart == -1) {
            // A blank or all-whitespace line yields its whole content. For example, a line of
            // three spaces gives "   " and an empty line gives "".
            nonWhiteStart = lineEnd;
        }
        // Example: a line starting at 10 with "  x = 1" has nonWhiteStart 12, so this returns the
        // 2 spaces.
        return doc.getText(lineStart, nonWhiteStart - lineStart);
    }
    
    /**
     * Checks if the offset is within the starting white space of the line
     *
     * @param doc    document to operate upon
     * @param offset offset of position to start search from
     * @return       true if inside initial whitespace segment of the line,
     *               and false otherwise.
     * @throws BadLocationException
     */
    public static boolean isWithinInitialWhitespace(BaseDocument doc, int offset) throws BadLocationException {
        int rowStart = Utilities.getRowStart(doc, offset);
        int rowEnd = Utilities.getRowEnd(doc, offset);
        int nonWhiteStart = Utilities.getFirstNonWhiteFwd(doc, rowStart, rowEnd);
        // An offset equal to the first non-white character still counts as inside, so a caret just
        // before the text returns true. Blank and all-whitespace lines always return true.
        return nonWhiteStart == -1 || offset <= nonWhiteStart;
    }
    
    /**
     * Return the offset for the start of the line after any whitespace at the start
     * of the line.
     *
     * @param doc the document
     * @param line zero based line number
     * @return the start of the non white-space from the given line, or if all the line
     *         consists of whitespace, the start of the line
     * @throws BadLocationException
     */
    public static int getLineStartAfterWhitespace(BaseDocument doc, int line)
            throws BadLocationException
    {
        int lineStart = Utilities.getRowStartFromLineOffset(doc, line);
        int whiteStart = Utilities.getFirstNonWhiteFwd(doc, lineStart,
                                                        Utilities.getRowEnd(doc, lineStart));
        // -1 means the line holds only whitespace or nothing, so the line start is used instead.
        if (whiteStart != -1) {
            return whiteStart;
        }
        return lineStart;
    }


    /**
     * Get the line ending style for the document.
     *
     * @return      the {@link LineBreak} to use. {@link LineBreak#getPlatformPreferred}
     *              if not set.
     */
    public static LineBreak getLineEndingStyle(Document doc) {
        Validate.notNull(doc, "Document cannot be null.");
        // The property holds the break string itself, not a LineBreak. setLineEndingStyle writes
        // the same key, and lookup maps the string back.
        String lbString = (String) doc.getProperty("__EndOfLine__");

        if (lbString == null) {
            return LineBreak.getPlatformPreferred();
        }
        return(LineBreak.lookup(lbString));
    }


    /**
     * Set the line ending style for the document.
     *
     * @param linebreak the {@link LineBreak} to use.
     */
    public static void setLineEndingStyle(Document doc, LineBreak linebreak)
    {
        Validate.notNull(doc, "Document cannot be null.");
        Validate.notNull(linebreak, "LineBreak cannot be null.");
        // This stores the string form so that getLineEndingStyle can map it back with
        // LineBreak.lookup.
        doc.putProperty("__EndOfLine__",
                        linebreak.getLineBreakString());
    }
    
    /**
     * Gets the line number (zero-based) given a position in a document.
     * @param doc document
     * @param position position in document 
     * @return the line number, or -1 if the position is invalid
     */
    public static int getLineNumberFromPosition(BaseDocument doc, final int position) {
        try {
            // Positions outside the document give -1 instead of an exception.
            return Utilities.getLineOffset(doc, position);
        } catch (BadLocationException e) {
            return -1;
        }
    }
    /**
     * Indent text using the supplied formatter
     * 
     * @param doc the document
     * @param formatter the formatter doing the work
     * @param startPos the start index 
     * @param endPos the end index
     * @return the indented string
     */
    public static String indentText(BaseDocument doc, Formatter formatter, int startPos, int endPos)
    {
        Validate.isTrue(formatter instanceof SmartFormatter, "Supplied formatter is not a SmartFormatter: " + formatter);
        // startPos must be strictly below the length, so an empty document always fails here with
        // IllegalArgumentException.
        Validate.isTrue(startPos >= 0 && startPos < doc.getLength(), "Start index is out of range:" + startPos);
        Validate.isTrue(endPos >= startPos, "Start index is less than end index.");
        Validate.isTrue(endPos >= 0 && endPos <= doc.getLength(), "End index is out of range:" + endPos);

        SmartFormatter smartFormatter = (SmartFormatter) formatter;
        // The formatter's current style is saved so the finally block can put it back. Otherwise
        // the formatter would stay in SMART after this call.
        IndentingStyle faultIndenting = smartFormatter.getFormattingType();
        StringWriter sw = new StringWriter();
        try {
            smartFormatter.setFormattingType(IndentingStyle.SMART);
            formatter.reformat(doc, startPos, endPos);
            // The whole document is written, not just startPos..endPos, so the result includes any
            // text outside the reformatted range.
            doc.write(sw, 0, doc.getLength());
        } catch (Exception e) {
            // Failures are logged, not rethrown. The caller then gets whatever was written so far,
            // possibly "".
            Log.logException(e);            
        }
        finally {
            smartFormatter.setFormattingType(faultIndenting);
        }  
        return sw.toString();
    }
    
  
}
