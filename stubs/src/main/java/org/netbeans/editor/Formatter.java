/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Indents and reformats the text of the documents of one kit class, with that kit's tab
 * settings. The kit's formatter is made once, by the kit's createFormatter.
 */
public class Formatter {
    private static final Map<Class, Formatter> FORMATTERS = new HashMap<>();

    private final Class fKitClass;

    public Formatter(Class kitClass) {
        fKitClass = kitClass;
    }

    public static synchronized Formatter getFormatter(Class kitClass) {
        Formatter f = FORMATTERS.get(kitClass);
        if (f == null) {
            f = BaseKit.getKit(kitClass).createFormatter();
            FORMATTERS.put(kitClass, f);
        }
        return f;
    }

    public static synchronized void setFormatter(Class kitClass, Formatter formatter) {
        FORMATTERS.put(kitClass, formatter);
    }

    public Class getKitClass() {
        return fKitClass;
    }

    public int getTabSize() {
        return SettingsUtil.getInteger(fKitClass, SettingsNames.TAB_SIZE, 8);
    }

    public int getSpacesPerTab() {
        return SettingsUtil.getInteger(fKitClass, SettingsNames.SPACES_PER_TAB, 4);
    }

    public int getShiftWidth() {
        return SettingsUtil.getInteger(fKitClass, SettingsNames.SHIFT_WIDTH, getSpacesPerTab());
    }

    public boolean expandTabs() {
        return SettingsUtil.getBoolean(fKitClass, SettingsNames.EXPAND_TABS, true);
    }

    /** Text that indents to the column. */
    public String getIndentString(BaseDocument doc, int indent) {
        return Analyzer.getIndentString(indent, expandTabs(), getTabSize());
    }

    /** Inserts at the offset what brings it to the next tab stop. */
    public void insertTabString(BaseDocument doc, int dotPos) throws BadLocationException {
        int col = Utilities.getVisualColumn(doc, dotPos);
        int spt = Math.max(1, getSpacesPerTab());
        int target = (col / spt + 1) * spt;
        if (expandTabs()) {
            doc.insertString(dotPos, Analyzer.getIndentString(target - col, true, getTabSize()), null);
        } else {
            doc.insertString(dotPos, "\t", null);
        }
    }

    /** Sets the indent of the offset's row to the column. */
    public void changeRowIndent(BaseDocument doc, int pos, int newIndent) throws BadLocationException {
        int start = Utilities.getRowStart(doc, pos);
        int nw = Utilities.getRowFirstNonWhite(doc, pos);
        int end = nw == -1 ? Utilities.getRowEnd(doc, pos) : nw;
        String indent = getIndentString(doc, Math.max(0, newIndent));
        if (!doc.getText(start, end - start).equals(indent)) {
            doc.atomicLock();
            try {
                doc.remove(start, end - start);
                doc.insertString(start, indent, null);
            } finally {
                doc.atomicUnlock();
            }
        }
    }

    /** Shifts the rows between the offsets by shiftCnt shift widths; white rows stay. */
    public void changeBlockIndent(BaseDocument doc, int startPos, int endPos, int shiftCnt)
            throws BadLocationException {
        int first = Utilities.getLineOffset(doc, startPos);
        int last = Utilities.getLineOffset(doc, endPos);
        doc.atomicLock();
        try {
            for (int i = first; i <= last; i++) {
                int row = Utilities.getRowStartFromLineOffset(doc, i);
                int indent = Utilities.getRowIndent(doc, row);
                if (indent != -1) {
                    changeRowIndent(doc, row, Math.max(0, indent + shiftCnt * getShiftWidth()));
                }
            }
        } finally {
            doc.atomicUnlock();
        }
    }

    /** Shifts the offset's row one shift width to the right or left. */
    public void shiftLine(BaseDocument doc, int dotPos, boolean right) throws BadLocationException {
        int indent = Utilities.getRowIndent(doc, dotPos);
        if (indent == -1) {
            indent = Utilities.getVisualColumn(doc, Utilities.getRowEnd(doc, dotPos));
        }
        int sw = getShiftWidth();
        int target = right ? (indent / sw + 1) * sw : Math.max(0, (indent - 1) / sw * sw);
        changeRowIndent(doc, dotPos, indent == 0 && !right ? 0 : target);
    }

    /** Breaks the line at the offset and indents the new line; returns where its text starts. */
    public int indentNewLine(Document doc, int offset) {
        try {
            doc.insertString(offset, "\n", null);
        } catch (BadLocationException e) {
            return offset;
        }
        return indentLine(doc, offset + 1);
    }

    /** Indents the offset's row; this formatter keeps the indent of the row above. */
    public int indentLine(Document doc, int offset) {
        BaseDocument bdoc = (BaseDocument) doc;
        try {
            int line = Utilities.getLineOffset(bdoc, offset);
            int indent = 0;
            for (int i = line - 1; i >= 0; i--) {
                int in = Utilities.getRowIndent(bdoc, Utilities.getRowStartFromLineOffset(bdoc, i));
                if (in != -1) {
                    indent = in;
                    break;
                }
            }
            changeRowIndent(bdoc, offset, indent);
            int start = Utilities.getRowStart(bdoc, offset);
            int nw = Utilities.getRowFirstNonWhite(bdoc, start);
            return nw == -1 ? Utilities.getRowEnd(bdoc, start) : nw;
        } catch (BadLocationException e) {
            return offset;
        }
    }

    /** Indents every row between the offsets; returns the length of the changed text. */
    public int reformat(BaseDocument doc, int startOffset, int endOffset) throws BadLocationException {
        int len = doc.getLength();
        int first = Utilities.getLineOffset(doc, startOffset);
        int last = Utilities.getLineOffset(doc, endOffset);
        for (int i = first; i <= last; i++) {
            indentLine(doc, Utilities.getRowStartFromLineOffset(doc, i));
        }
        return endOffset - startOffset + doc.getLength() - len;
    }
}
