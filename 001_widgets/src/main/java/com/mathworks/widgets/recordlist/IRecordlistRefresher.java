package com.mathworks.widgets.recordlist;

/** A record list that can read its records again. */
public interface IRecordlistRefresher
{
    void refresh();
}
