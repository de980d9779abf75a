/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.undo;

import javax.swing.undo.UndoableEdit;

/** An edit that wraps another one, which it hands all work to. */
public interface FilterUndoableEdit extends UndoableEdit {
    UndoableEdit getDelegate();
}
