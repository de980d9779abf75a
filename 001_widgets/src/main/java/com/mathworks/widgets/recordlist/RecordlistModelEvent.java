package com.mathworks.widgets.recordlist;

/**
 * A change of a record list: either the values of one field in some records, or (field -1) any
 * change of the records as a whole.
 */
public class RecordlistModelEvent
{
    private final int[] fRecords;
    private final int fField;

    /** Any change of the records. */
    public RecordlistModelEvent()
    {
        this(new int[0], -1);
    }

    /** The values of the field changed in the given records. */
    public RecordlistModelEvent(int[] records, int field)
    {
        fRecords = records;
        fField = field;
    }

    public int[] getRecords()
    {
        return fRecords;
    }

    public int getField()
    {
        return fField;
    }
}
