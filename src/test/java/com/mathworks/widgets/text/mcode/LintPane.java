/*
 * Gives the lint tests an editor pane on the M kit that implements STPBaseInterface over the
 * pane's own Swing document. Line queries go through the document's root element, whose child
 * elements are the lines, so line numbers are zero-based indexes into that element. Edits go
 * straight to the document, block edits map to the NetBeans document's atomic lock, and the
 * view-hierarchy listener and incremental-search calls are not supported or do nothing.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Utilities;

/**
 * Does the host's part for the lint tests: an editor pane on the M kit that offers the syntax text
 * pane interface the decorator and tips work on (lines are zero based).
 */
class LintPane extends JEditorPane implements STPBaseInterface {
    LintPane(String text) {
        // DefaultMKit is the kit used unless a test passes its own.
        this(text, new DefaultMKit());
    }

    LintPane(String text, EditorKit kit) {
        setEditorKit(kit);
        setText(text);
        // A fixed size lets code that depends on the pane's bounds work before the pane is in any
        // window.
        setSize(400, 300);
    }

    private Element line(int line) {
        return getDocument().getDefaultRootElement().getElement(line);
    }

    public int getLength() {
        return getDocument().getLength();
    }

    public int getNumLines() {
        return getDocument().getDefaultRootElement().getElementCount();
    }

    public int getLineFromPos(int offset) {
        // getElementIndex returns the index of the line element holding the offset.
        return getDocument().getDefaultRootElement().getElementIndex(offset);
    }

    public int getColFromPos(int offset) {
        // Column is the offset minus the start of its line; for example, offset 10 on a line
        // starting at 7 gives column 3.
        return offset - getLineStart(getLineFromPos(offset));
    }

    public int getLineStart(int line) {
        return line(line).getStartOffset();
    }

    public int getLineEndNoEOL(int line) {
        // A line element's end offset is one past its newline, so subtracting 1 drops the newline.
        // The last element can end past the document length, and min clamps it to the length.
        return Math.min(line(line).getEndOffset() - 1, getLength());
    }

    public int getLineLength(int line) {
        return getLineEndNoEOL(line) - getLineStart(line);
    }

    public String getLineText(int line) throws BadLocationException {
        // Reads from the line start for the line's length, so the text never includes the newline.
        return getDocument().getText(getLineStart(line), getLineLength(line));
    }

    public void startIncSearch(boolean reverseDirection) {
        // Incremental search is not offered by this pane; calling either search method throws.
        throw new UnsupportedOperationException();
    }

    public void endIncSearch() {
        throw new UnsupportedOperationException();
    }

    public EditorUI getEditorUI() {
        return Utilities.getEditorUI(this);
    }

    public JTextComponent getActiveTextComponent() {
        return this;
    }

    public void selectAndCenterIfNotVisible(int startOffset, int endOffset) {
        // Only selects the range; nothing is scrolled or centred.
        select(startOffset, endOffset);
    }

    public void insert(int offset, String text) throws BadLocationException {
        getDocument().insertString(offset, text, null);
    }

    public void replace(int start, int end, String text) throws BadLocationException {
        // Done as a remove followed by an insert at the same start, so listeners see two separate
        // edits unless the caller wraps them in startBlockEdit and endBlockEdit.
        getDocument().remove(start, end - start);
        insert(start, text);
    }

    public void startBlockEdit() {
        ((BaseDocument) getDocument()).atomicLock();
    }

    public void endBlockEdit() {
        ((BaseDocument) getDocument()).atomicUnlock();
    }

    /**
     * Listeners are not stored, so no view-hierarchy events reach them.
     */
    public void addViewHierarchyChangeListener(ViewHierarchyChangeListener listener) {
    }

    public void removeViewHierarchyChangeListener(ViewHierarchyChangeListener listener) {
    }
}
