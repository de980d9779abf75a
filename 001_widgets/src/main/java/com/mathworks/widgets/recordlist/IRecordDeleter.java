package com.mathworks.widgets.recordlist;

/** A record list whose records can be deleted; the observer hears of the start and the end. */
public interface IRecordDeleter
{
    void deleteRecords(int[] records, IDeletionObserver observer);

    boolean areRecordsDeletable(int[] records);
}
