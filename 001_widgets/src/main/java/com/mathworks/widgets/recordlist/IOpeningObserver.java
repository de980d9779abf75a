package com.mathworks.widgets.recordlist;

/**
 * Hears when an operation on the records starts and when it ends. The start returns a number; of two
 * observers the larger counts. The end gives a code and, on failure, a message.
 */
public interface IOpeningObserver
{
    int openingStarted(int[] records);

    void openingCompleted(int code, String errorMessage);
}
