/* Stand-in for the host's editor plug-in interfaces: only the members this program calls. */
package com.mathworks.matlab.api.editor;

/** Whether an editor holds changes that are not saved. */
public interface DirtyState {
    boolean isDirty();
}
