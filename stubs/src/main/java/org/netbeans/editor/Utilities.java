/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/** Row, line and word helpers over documents and text components. */
public class Utilities {
    private Utilities() {
    }

    /** True on Mac OS X. */
    public static boolean isOSX() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }

    private static Element line(BaseDocument doc, int offset) throws BadLocationException {
        if (offset < 0 || offset > doc.getLength()) {
            throw new BadLocationException("Offset out of document", offset);
        }
        Element root = doc.getDefaultRootElement();
        return root.getElement(root.getElementIndex(offset));
    }

    /** Index of the line holding the offset. */
    public static int getLineOffset(BaseDocument doc, int offset) throws BadLocationException {
        if (offset < 0 || offset > doc.getLength()) {
            throw new BadLocationException("Offset out of document", offset);
        }
        return doc.getDefaultRootElement().getElementIndex(offset);
    }

    public static int getRowCount(BaseDocument doc) {
        return doc.getDefaultRootElement().getElementCount();
    }

    /** Start of the line of the given index, or -1 past the last line. */
    public static int getRowStartFromLineOffset(BaseDocument doc, int lineIndex) {
        Element root = doc.getDefaultRootElement();
        if (lineIndex < 0 || lineIndex >= root.getElementCount()) {
            return -1;
        }
        return root.getElement(lineIndex).getStartOffset();
    }

    public static int getRowStart(BaseDocument doc, int offset) throws BadLocationException {
        return line(doc, offset).getStartOffset();
    }

    /** Start of the row lineShift rows away from the offset's row, or -1 past either end. */
    public static int getRowStart(BaseDocument doc, int offset, int lineShift) throws BadLocationException {
        return getRowStartFromLineOffset(doc, getLineOffset(doc, offset) + lineShift);
    }

    /** End of the offset's row, before its line break. */
    public static int getRowEnd(BaseDocument doc, int offset) throws BadLocationException {
        Element e = line(doc, offset);
        return Math.min(e.getEndOffset() - 1, doc.getLength());
    }

    private static boolean laidOut(JTextComponent c, int offset) throws BadLocationException {
        return c.getUI().modelToView(c, offset) != null;
    }

    /** Start of the offset's row in the component, or -1 while it is not laid out. */
    public static int getRowStart(JTextComponent c, int offset) throws BadLocationException {
        return laidOut(c, offset) ? getRowStart((BaseDocument) c.getDocument(), offset) : -1;
    }

    /** End of the offset's row in the component, or -1 while it is not laid out. */
    public static int getRowEnd(JTextComponent c, int offset) throws BadLocationException {
        return laidOut(c, offset) ? getRowEnd((BaseDocument) c.getDocument(), offset) : -1;
    }

    private static boolean white(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }

    /** First non-white offset in [offset, limit), or -1. */
    public static int getFirstNonWhiteFwd(BaseDocument doc, int offset, int limit) throws BadLocationException {
        if (limit < 0) {
            limit = doc.getLength();
        }
        String t = doc.getText(offset, Math.max(0, limit - offset));
        for (int i = 0; i < t.length(); i++) {
            if (!white(t.charAt(i))) {
                return offset + i;
            }
        }
        return -1;
    }

    public static int getFirstNonWhiteFwd(BaseDocument doc, int offset) throws BadLocationException {
        return getFirstNonWhiteFwd(doc, offset, -1);
    }

    /** Last non-white offset in [limit, offset), or -1. */
    public static int getFirstNonWhiteBwd(BaseDocument doc, int offset, int limit) throws BadLocationException {
        if (limit < 0) {
            limit = 0;
        }
        String t = doc.getText(limit, Math.max(0, offset - limit));
        for (int i = t.length() - 1; i >= 0; i--) {
            if (!white(t.charAt(i))) {
                return limit + i;
            }
        }
        return -1;
    }

    public static int getFirstNonWhiteBwd(BaseDocument doc, int offset) throws BadLocationException {
        return getFirstNonWhiteBwd(doc, offset, 0);
    }

    /** First non-white offset of the offset's row, or -1 when the row is white. */
    public static int getRowFirstNonWhite(BaseDocument doc, int offset) throws BadLocationException {
        return getFirstNonWhiteFwd(doc, getRowStart(doc, offset), getRowEnd(doc, offset));
    }

    /** Last non-white offset of the offset's row, or -1 when the row is white. */
    public static int getRowLastNonWhite(BaseDocument doc, int offset) throws BadLocationException {
        return getFirstNonWhiteBwd(doc, getRowEnd(doc, offset), getRowStart(doc, offset));
    }

    public static boolean isRowWhite(BaseDocument doc, int offset) throws BadLocationException {
        return getRowFirstNonWhite(doc, offset) == -1;
    }

    public static boolean isRowEmpty(BaseDocument doc, int offset) throws BadLocationException {
        return getRowStart(doc, offset) == getRowEnd(doc, offset);
    }

    /** Column of the offset, with tabs of the document's tab size. */
    public static int getVisualColumn(BaseDocument doc, int offset) throws BadLocationException {
        int start = getRowStart(doc, offset);
        String t = doc.getText(start, offset - start);
        int tab = Math.max(1, doc.getTabSize());
        int col = 0;
        for (int i = 0; i < t.length(); i++) {
            col = t.charAt(i) == '\t' ? (col / tab + 1) * tab : col + 1;
        }
        return col;
    }

    /** Column of the first non-white of the offset's row, or -1 when the row is white. */
    public static int getRowIndent(BaseDocument doc, int offset) throws BadLocationException {
        int nw = getRowFirstNonWhite(doc, offset);
        return nw == -1 ? -1 : getVisualColumn(doc, nw);
    }

    private static boolean wordChar(char c) {
        return Character.isJavaIdentifierPart(c);
    }

    public static int getWordStart(BaseDocument doc, int offset) throws BadLocationException {
        String t = doc.getText(0, doc.getLength());
        int i = offset;
        while (i > 0 && wordChar(t.charAt(i - 1))) {
            i--;
        }
        return i;
    }

    public static int getWordEnd(BaseDocument doc, int offset) throws BadLocationException {
        String t = doc.getText(0, doc.getLength());
        int i = offset;
        while (i < t.length() && wordChar(t.charAt(i))) {
            i++;
        }
        return i;
    }

    /** The word around the offset, or null when there is none. */
    public static int getWordStart(JTextComponent c, int offset) throws BadLocationException {
        return getWordStart(getDocument(c), offset);
    }

    public static int getWordEnd(JTextComponent c, int offset) throws BadLocationException {
        return getWordEnd(getDocument(c), offset);
    }

    public static String getWord(BaseDocument doc, int offset) throws BadLocationException {
        int s = getWordStart(doc, offset);
        int e = getWordEnd(doc, offset);
        return s == e ? null : doc.getText(s, e - s);
    }

    public static BaseDocument getDocument(JTextComponent target) {
        Document d = target.getDocument();
        return d instanceof BaseDocument ? (BaseDocument) d : null;
    }

    public static BaseKit getKit(JTextComponent target) {
        if (target instanceof JEditorPane && ((JEditorPane) target).getEditorKit() instanceof BaseKit) {
            return (BaseKit) ((JEditorPane) target).getEditorKit();
        }
        return null;
    }

    public static Class getKitClass(JTextComponent target) {
        BaseKit kit = getKit(target);
        return kit == null ? null : kit.getClass();
    }

    /** Runs the action on the component. */
    public static void performAction(Action action, ActionEvent evt, JTextComponent target) {
        if (action instanceof BaseAction) {
            ((BaseAction) action).actionPerformed(evt, target);
        } else {
            action.actionPerformed(evt);
        }
    }

    public static EditorUI getEditorUI(JTextComponent target) {
        return target.getUI() instanceof BaseTextUI ? ((BaseTextUI) target.getUI()).getEditorUI() : null;
    }

    /** The text of the status bar of the component's editor UI, or null when it has none. */
    public static String getStatusText(JTextComponent c) {
        EditorUI editorUI = getEditorUI(c);
        StatusBar statusBar = editorUI == null ? null : editorUI.getStatusBar();
        return statusBar == null ? null : statusBar.getText();
    }

    /** A syntax mark: the start of a row, its line index and the lexer state there. */
    public static final class MarkInfo {
        private final int fStartPos;
        private final int fLineNum;
        private final Syntax.StateInfo fStateInfo;

        MarkInfo(int startPos, int lineNum, Syntax.StateInfo stateInfo) {
            fStartPos = startPos;
            fLineNum = lineNum;
            fStateInfo = stateInfo;
        }

        public int getStartPos() {
            return fStartPos;
        }

        public int getLineNum() {
            return fLineNum;
        }

        public Syntax.StateInfo getStateInfo() {
            return fStateInfo;
        }
    }

    /** The syntax mark at the start of the offset's row; null when the kit has no lexer. */
    public static MarkInfo getLeftSyntaxMark(BaseDocument doc, int offset) {
        Syntax syntax = doc.getFreeSyntax();
        if (syntax == null || offset < 0 || offset > doc.getLength()) {
            return null;
        }
        Element root = doc.getDefaultRootElement();
        int line = root.getElementIndex(offset);
        int rowStart = root.getElement(line).getStartOffset();
        try {
            return new MarkInfo(rowStart, line, DrawEngine.stateAt(syntax, doc.getChars(0, rowStart), rowStart));
        } catch (BadLocationException e) {
            return null;
        }
    }
}
