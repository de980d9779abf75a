package com.mathworks.widgets.recordlist;

/** A record list whose records can be duplicated. */
public interface IRecordDuplicator
{
    void duplicateRecords(int[] records, IDuplicationObserver observer);

    boolean areRecordsDuplicatable(int[] records);
}
