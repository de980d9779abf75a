package com.mathworks.widgets.recordlist;

/** A record list that can create a record; the observer hears of the start and the end. */
public interface IRecordCreator
{
    void createRecord(ICreationObserver observer);
}
