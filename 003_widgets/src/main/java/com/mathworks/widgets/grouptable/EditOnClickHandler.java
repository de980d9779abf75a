package com.mathworks.widgets.grouptable;

/** Starts an edit after a click on a selected row; a drag must stop its pending start. */
public interface EditOnClickHandler<T> {
    void cancelTimer();
}
