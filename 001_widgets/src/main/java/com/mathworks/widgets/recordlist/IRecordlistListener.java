package com.mathworks.widgets.recordlist;

/** Told when records of a record list change. */
public interface IRecordlistListener
{
    void recordlistChanged(RecordlistModelEvent e);
}
