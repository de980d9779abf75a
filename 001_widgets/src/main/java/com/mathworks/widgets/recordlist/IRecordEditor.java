package com.mathworks.widgets.recordlist;

/** A record list whose field values can be edited. */
public interface IRecordEditor
{
    boolean areRecordsEditable(int[] records, int field);

    void setRecordValues(int[] records, int field, Object[] values, IEditingObserver observer);

    String[] getEditingDescriptions();

    int[] getEditableFields();
}
