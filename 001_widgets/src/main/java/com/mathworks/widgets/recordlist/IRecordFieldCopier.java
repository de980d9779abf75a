package com.mathworks.widgets.recordlist;

/** A record list that can copy one field of its records. */
public interface IRecordFieldCopier
{
    void copyRecords(int[] records, int field, ICopyingObserver observer);
}
