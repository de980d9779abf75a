package com.mathworks.widgets.desk;

import java.awt.Component;

/**
 * Shows, during a drag, the outline of where the dragged window would go.
 */
interface DTDropOutlinePainter {
    /** A plain rectangle, or a rectangle with a tab on top where a document would join others. */
    enum OutlineType {
        RECTANGLE,
        TAB
    }

    /** Shows the outline at the bounds, relative to the parent, or to the screen when it is null. */
    void show(Component parent, int x, int y, int w, int h, OutlineType type);

    void hide(boolean disposeWindow);
}
