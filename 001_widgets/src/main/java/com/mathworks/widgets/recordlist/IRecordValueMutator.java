package com.mathworks.widgets.recordlist;

/** Changes values of records, one field at a time. */
public interface IRecordValueMutator
{
    boolean areRecordsEditable(int[] records, int field);

    void setRecordValues(int[] records, int field, Object[] values);
}
