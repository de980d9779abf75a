/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.api;

/** Told after an undo manager has undone or redone an edit. */
public interface UndoListener {
    void undo();

    void redo();
}
