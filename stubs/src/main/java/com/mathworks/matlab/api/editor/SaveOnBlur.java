/* Stand-in for the host's editor plug-in interfaces: only the members this program calls. */
package com.mathworks.matlab.api.editor;

/** Asked by the host when an editor loses the focus: whether to save its document then. */
public interface SaveOnBlur {
    boolean shouldSaveOnBlur();

    void setShouldSaveOnBlur(boolean shouldSaveOnBlur);
}
