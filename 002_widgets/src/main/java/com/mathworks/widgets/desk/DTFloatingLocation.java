package com.mathworks.widgets.desk;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * The place of an undocked occupant: a frame of its own, or an on-top window above its frame. A
 * tear-off's on-top window is anchored while it drops down from its anchor and goes away when the
 * client is deselected, and detached while it floats freely. A place read from a layout keeps its
 * bounds as parts of the screen until the screen is known.
 */
public class DTFloatingLocation extends DTLocation {
    private final boolean fOnTop;
    private boolean fAnchored;
    private float[] fNormalizedBounds;

    /** With onTop, the occupant floats in an on-top window above its frame. */
    DTFloatingLocation(boolean onTop) {
        fOnTop = onTop;
    }

    boolean isOnTop() {
        return fOnTop;
    }

    @Override
    boolean isDocked() {
        return false;
    }

    @Override
    boolean isAnchored() {
        return fAnchored;
    }

    void setAnchored(boolean anchored) {
        fAnchored = anchored;
    }

    /** Bounds as parts of the screen's width and height, e.g. 0.5 for half. */
    void setNormalizedBounds(float x, float y, float width, float height) {
        fNormalizedBounds = new float[]{x, y, width, height};
    }

    boolean hasNormalizedSize() {
        return fNormalizedBounds != null;
    }

    boolean hasNormalizedLocation() {
        return fNormalizedBounds != null;
    }

    void initializeSize(Dimension screenSize) {
        setFrameSize(Math.round(fNormalizedBounds[2] * screenSize.width),
                     Math.round(fNormalizedBounds[3] * screenSize.height));
    }

    void initializeLocation(Rectangle screen) {
        setFrameLocation(screen.x + Math.round(fNormalizedBounds[0] * screen.width),
                         screen.y + Math.round(fNormalizedBounds[1] * screen.height));
    }
}
