package com.mathworks.widgets.recordlist;

/**
 * Hears when an operation on the records starts and when it ends. The start returns a number; of two
 * observers the larger counts. The end gives a code and, on failure, a message.
 */
public interface IEditingObserver
{
    int editingStarted(int[] records);

    void editingCompleted(int code, String errorMessage);
}
