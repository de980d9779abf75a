package com.mathworks.widgets.text.matlab;

/**
 * One line of text handed to a lexer: the characters from getStartIndex() on, getLineSize() of
 * them, including the line break that ends the line, if any.
 */
public final class LexicalBuffer {
    private final char[] fLine;
    private final int fStartIndex;
    private final int fLineSize;

    public LexicalBuffer(char[] line, int startIndex, int lineSize) {
        fLine = line;
        fStartIndex = startIndex;
        fLineSize = lineSize;
    }

    public char[] getLineToTokenize() {
        return fLine;
    }

    public int getStartIndex() {
        return fStartIndex;
    }

    public int getLineSize() {
        return fLineSize;
    }
}
