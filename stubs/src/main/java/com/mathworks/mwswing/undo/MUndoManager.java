/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.undo;

import javax.swing.undo.UndoManager;

/** The host's undo manager: a Swing undo manager. */
public class MUndoManager extends UndoManager {
}
