package com.mathworks.widgets.recordlist;

/** Decides by the value of one field whether a record is shown. */
public interface IRecordFilter
{
    boolean accept(Object value);
}
