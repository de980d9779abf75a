/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import javax.swing.text.Position;

import org.netbeans.editor.Analyzer;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;

/** What a format layer does with the text of a FormatWriter: lines, their indent, positions. */
public class FormatSupport {
    private final FormatWriter fWriter;

    public FormatSupport(FormatWriter fw) {
        fWriter = fw;
    }

    public FormatWriter getFormatWriter() {
        return fWriter;
    }

    public boolean isIndentOnly() {
        return fWriter.isIndentOnly();
    }

    private static boolean white(char c) {
        return c == ' ' || c == '\t';
    }

    /** The start of the lines being formatted. */
    public FormatTokenPosition getFormatStartPosition() {
        return fWriter.position(fWriter.getAreaStart(), Position.Bias.Forward);
    }

    /** The position at the offset within the token. */
    public FormatTokenPosition getPosition(TokenItem token, int offset) {
        return fWriter.position(token.getOffset() + offset, Position.Bias.Forward);
    }

    /** The column of the position on its line, tabs expanded. */
    public int getVisualColumnOffset(FormatTokenPosition pos) {
        String text = fWriter.text();
        int tab = Math.max(1, getTabSize());
        int col = 0;
        for (int i = findLineStart(pos).index(); i < pos.index(); i++) {
            col = text.charAt(i) == '\t' ? (col / tab + 1) * tab : col + 1;
        }
        return col;
    }

    public FormatTokenPosition findLineStart(FormatTokenPosition pos) {
        return fWriter.position(fWriter.text().lastIndexOf('\n', pos.index() - 1) + 1, Position.Bias.Forward);
    }

    /** The line break that ends the position's line, or the end of the text. */
    public FormatTokenPosition findLineEnd(FormatTokenPosition pos) {
        int i = fWriter.text().indexOf('\n', pos.index());
        return fWriter.position(i < 0 ? fWriter.length() : i, Position.Bias.Forward);
    }

    /** The next position, or null at the end of the text. */
    public FormatTokenPosition getNextPosition(FormatTokenPosition pos, Position.Bias bias) {
        return pos.index() >= fWriter.length() ? null : fWriter.position(pos.index() + 1, bias);
    }

    public FormatTokenPosition getNextPosition(FormatTokenPosition pos) {
        return getNextPosition(pos, Position.Bias.Forward);
    }

    /** The previous position, or null at the start of the text. */
    public FormatTokenPosition getPreviousPosition(FormatTokenPosition pos) {
        return pos.index() == 0 ? null : fWriter.position(pos.index() - 1, Position.Bias.Forward);
    }

    /** The first non-white position of the line, or null when the line is white. */
    public FormatTokenPosition findLineFirstNonWhitespace(FormatTokenPosition pos) {
        String text = fWriter.text();
        int i = findLineStart(pos).index();
        while (i < text.length() && white(text.charAt(i))) {
            i++;
        }
        return i >= text.length() || text.charAt(i) == '\n' ? null : fWriter.position(i, Position.Bias.Forward);
    }

    public boolean isLineWhite(FormatTokenPosition pos) {
        return findLineFirstNonWhitespace(pos) == null;
    }

    /** Column of the line's first non-white character; 0 or -1 for a white line. */
    public int getLineIndent(FormatTokenPosition pos, boolean zeroForWSLine) {
        FormatTokenPosition nw = findLineFirstNonWhitespace(pos);
        if (nw == null) {
            return zeroForWSLine ? 0 : -1;
        }
        return getVisualColumnOffset(nw);
    }

    /** Makes the line's leading white space indent it to the column; returns its line start. */
    public FormatTokenPosition changeLineIndent(FormatTokenPosition pos, int indent) {
        FormatTokenPosition start = findLineStart(pos);
        String text = fWriter.text();
        int i = start.index();
        while (i < text.length() && white(text.charAt(i))) {
            i++;
        }
        fWriter.replace(start.index(), i - start.index(), getIndentString(Math.max(0, indent)));
        return start;
    }

    /** Removes the white space before the line's end; returns the line end. */
    public FormatTokenPosition removeLineEndWhitespace(FormatTokenPosition pos) {
        FormatTokenPosition end = findLineEnd(pos);
        String text = fWriter.text();
        int i = end.index();
        int lineStart = findLineStart(pos).index();
        while (i > lineStart && white(text.charAt(i - 1))) {
            i--;
        }
        fWriter.replace(i, end.index() - i, "");
        return end;
    }

    public String getIndentString(int indent) {
        return Analyzer.getIndentString(indent, expandTabs(), getTabSize());
    }

    private org.netbeans.editor.Formatter formatter() {
        return ((org.netbeans.editor.BaseDocument) fWriter.getDocument()).getFormatter();
    }

    public int getTabSize() {
        return formatter().getTabSize();
    }

    public int getShiftWidth() {
        return formatter().getShiftWidth();
    }

    public boolean expandTabs() {
        return formatter().expandTabs();
    }

    /** Whether the token is of the id and, when a path is given, of that context path. */
    public static boolean tokenEquals(TokenItem token, TokenID tokenID, TokenContextPath tokenContextPath) {
        return token != null && token.getTokenID() == tokenID
                && (tokenContextPath == null || token.getTokenContextPath() == tokenContextPath);
    }
}
