package com.mathworks.widgets.recordlist;

/** A record list some of whose fields may not be sorted by. */
public interface IRestrictedSortRecordlist
{
    int[] getUnsortableFields();
}
