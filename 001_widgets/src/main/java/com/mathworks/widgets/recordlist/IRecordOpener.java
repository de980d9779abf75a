package com.mathworks.widgets.recordlist;

/** A record list whose records can be opened. */
public interface IRecordOpener
{
    void openRecords(int[] records, IOpeningObserver observer);

    boolean areRecordsOpenable(int[] records);
}
