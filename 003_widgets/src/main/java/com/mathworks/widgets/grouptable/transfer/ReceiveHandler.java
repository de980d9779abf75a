package com.mathworks.widgets.grouptable.transfer;

import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.widgets.grouptable.GroupingTable;

/**
 * Receives data dropped or pasted onto the table. The controller uses the first registered handler
 * whose accept returns true. A null target means no specific row.
 */
public interface ReceiveHandler<T>
{
    //Test whether or not this handler will accept transfers on a particular row
    boolean accept(T target, Transfer transfer, boolean shouldSelectOnAccept);

    //Perform the actual transfer - will be called only when accept verifies the validity of an operation
    Status transfer(GroupingTable<T> table, T target, Transfer transfer, boolean remove, boolean forced);

    //Query the implementor to determine whether a forced copy needs to take place
    boolean shouldForceCopy(Transfer transfer);
}
