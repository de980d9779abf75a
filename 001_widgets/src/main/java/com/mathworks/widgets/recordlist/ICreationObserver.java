package com.mathworks.widgets.recordlist;

/**
 * Hears when an operation on creating a record starts and when it ends. The start returns a number; of two
 * observers the larger counts. The end gives a code and, on failure, a message.
 */
public interface ICreationObserver
{
    int creationStarted();

    void creationCompleted(int code, String errorMessage);
}
