package com.mathworks.widgets.recordlist;

/** A record list whose records can be copied. */
public interface IRecordCopier
{
    void copyRecords(int[] records, ICopyingObserver observer);

    boolean areRecordsCopyable(int[] records);
}
