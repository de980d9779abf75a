package com.mathworks.widgets.text;

import com.mathworks.mwswing.undo.MUndoManager;

/** A syntax text pane that keeps the undo manager of its edits. */
public interface STPModelInterface {
    MUndoManager getUndoManager();
}
