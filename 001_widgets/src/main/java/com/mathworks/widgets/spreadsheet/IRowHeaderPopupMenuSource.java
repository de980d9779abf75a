package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJPopupMenu;

/** A table that offers a popup menu for its row headers. */
public interface IRowHeaderPopupMenuSource
{
   MJPopupMenu getRowHeaderPopupMenu();
}
