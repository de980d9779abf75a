package com.mathworks.widgets.recordlist;

/**
 * A list of records, each with the same fields, that a RecordlistTableModel shows as table rows
 * and columns. The host implements it; the optional abilities are the other IRecord* interfaces.
 */
public interface IRecordlistModel
{
    int getRecordCount();

    int getFieldCount();

    Object getValueAt(int record, int field);

    Class getFieldClass(int field);

    String getFieldName(int field);

    /** The field that names a record, shown in combo boxes. */
    int getPrimaryFieldIndex();

    /** The field the records come sorted by, and its order. */
    int getPresortFieldIndex();

    int getPresortFieldOrder();

    /** The object to lock while the records change. */
    Object getSemaphore();

    void addRecordlistListener(IRecordlistListener listener);
}
