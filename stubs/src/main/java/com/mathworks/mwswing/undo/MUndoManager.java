/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.undo;

import com.mathworks.mwswing.api.UndoListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.undo.UndoManager;

/** The host's undo manager: a Swing undo manager that tells its listeners after each undo and redo. */
public class MUndoManager extends UndoManager {
    private final List<UndoListener> fUndoListeners = new CopyOnWriteArrayList<UndoListener>();

    public void addUndoListener(UndoListener listener) {
        fUndoListeners.add(listener);
    }

    public void removeUndoListener(UndoListener listener) {
        fUndoListeners.remove(listener);
    }

    @Override
    public synchronized void undo() {
        super.undo();
        for (UndoListener listener : fUndoListeners) {
            listener.undo();
        }
    }

    @Override
    public synchronized void redo() {
        super.redo();
        for (UndoListener listener : fUndoListeners) {
            listener.redo();
        }
    }
}
