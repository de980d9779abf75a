package com.mathworks.widgets.text;

import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.EditorUI;

/**
 * A syntax text pane as the kit's actions see it: its selection, and its text by lines and
 * columns (all zero based).
 */
public interface STPBaseInterface {
    int getSelectionStart();

    int getSelectionEnd();

    int getLength();

    int getNumLines();

    int getLineFromPos(int offset) throws BadLocationException;

    int getColFromPos(int offset) throws BadLocationException;

    int getLineStart(int line) throws BadLocationException;

    int getLineEndNoEOL(int line) throws BadLocationException;

    int getLineLength(int line) throws BadLocationException;

    /** Starts incremental search: forward when true, as the kit's actions call it. */
    void startIncSearch(boolean reverseDirection);

    /** Ends the incremental search under way. */
    void endIncSearch();

    Document getDocument();

    EditorUI getEditorUI();

    /** The text component that has (or last had) the focus, where the pane shows several. */
    JTextComponent getActiveTextComponent();

    int getCaretPosition();

    void setCaretPosition(int offset);

    void requestFocus();

    Rectangle modelToView(int offset) throws BadLocationException;

    /** Selects the range and scrolls it to the middle of the view unless it is in view already. */
    void selectAndCenterIfNotVisible(int startOffset, int endOffset);

    String getLineText(int line) throws BadLocationException;

    void insert(int offset, String text) throws BadLocationException;

    void replace(int start, int end, String text) throws BadLocationException;

    /** Starts a group of edits that undo as one; endBlockEdit closes it. */
    void startBlockEdit();

    void endBlockEdit();

    /** Told when the components laid out beside the text (e.g. folds) change the text's layout. */
    void addViewHierarchyChangeListener(ViewHierarchyChangeListener listener);

    void removeViewHierarchyChangeListener(ViewHierarchyChangeListener listener);

    EditorKit getEditorKit();

    void addCaretListener(CaretListener listener);

    void removeCaretListener(CaretListener listener);

    void addKeyListener(KeyListener listener);

    void removeKeyListener(KeyListener listener);

    void addMouseListener(MouseListener listener);

    void removeMouseListener(MouseListener listener);
}
