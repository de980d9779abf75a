package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.undo.MUndoManager;

/** Gives the undo manager that holds the edits of a table's data; null when there is none. */
public interface IUndoManagerProvider
{
    MUndoManager getUndoManager();
}
