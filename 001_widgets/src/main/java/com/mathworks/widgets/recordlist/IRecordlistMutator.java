package com.mathworks.widgets.recordlist;

/** Something that changes the records of a record list, under a lock. */
public interface IRecordlistMutator
{
    Object getSemaphore();
}
