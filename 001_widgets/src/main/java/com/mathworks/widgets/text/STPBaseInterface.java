package com.mathworks.widgets.text;

import javax.swing.text.BadLocationException;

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

    /** Starts incremental search, backwards when reverseDirection. */
    void startIncSearch(boolean reverseDirection);
}
