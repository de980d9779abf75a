package com.mathworks.widgets.recordlist;

import javax.swing.Icon;

/** Gives an icon for each record. */
public interface IRecordIconProvider
{
    Icon getRecordIcon(int record);

    int getMaxIconHeight();
}
