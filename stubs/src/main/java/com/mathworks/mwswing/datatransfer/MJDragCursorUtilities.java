/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.datatransfer;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;

public final class MJDragCursorUtilities {
    private MJDragCursorUtilities() {
    }

    /** The drag cursor of a drop action (DnDConstants); any other value gives the no-drop cursor. */
    public static Cursor getCursor(int action) {
        switch (action) {
        case DnDConstants.ACTION_COPY:
            return DragSource.DefaultCopyDrop;
        case DnDConstants.ACTION_MOVE:
            return DragSource.DefaultMoveDrop;
        case DnDConstants.ACTION_LINK:
            return DragSource.DefaultLinkDrop;
        default:
            return DragSource.DefaultMoveNoDrop;
        }
    }

    /** The image dragged along on the Macintosh; elsewhere the cursor alone shows the drag. */
    public static Image getMacImageToDrag() {
        return null;
    }
}
