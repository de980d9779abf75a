package com.mathworks.widgets.text.print;

import java.text.AttributedCharacterIterator;

/** A document that hands out its text for printing, a batch of lines at a time. */
public interface PrintableTextDocument {
    /** Starts printing the lines between the offsets. */
    void startingPrinting(int startOffset, int endOffset);

    /** The next lineCount lines, one attributed line each, or null when all are handed out. */
    AttributedCharacterIterator[] createPrintIterators(int lineCount);
}
