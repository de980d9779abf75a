package com.mathworks.widgets.desk;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Where an occupant is: docked in a frame of the desktop (this class) or floating
 * (DTFloatingLocation). It keeps the bounds of the occupant's frame on the screen, once known, and
 * tells its listeners when they change.
 */
public class DTLocation {
    /** Hears the changes of a location's bounds. */
    public interface Listener {
        void locationChanged(DTLocation location, ChangeType change);
    }

    public enum ChangeType {
        MOVED,
        RESIZED
    }

    private DTFrame fFrame;
    private DTContainer fContainer;
    private final Rectangle fBounds = new Rectangle();
    private boolean fLocationInitialized;
    private boolean fSizeInitialized;
    private int fOrder = -1;
    private final List<Listener> fListeners = new ArrayList<Listener>();

    boolean isDocked() {
        return true;
    }

    /** Only a floating location of a tear-off can be anchored. */
    boolean isAnchored() {
        return false;
    }

    DTFrame getFrame() {
        return fFrame;
    }

    void setFrame(DTFrame frame) {
        fFrame = frame;
    }

    DTContainer getContainer() {
        return fContainer;
    }

    void setContainer(DTContainer container) {
        fContainer = container;
    }

    /** Where a layout puts the occupant among those docked in its frame, from 0; -1 if none does. */
    int getOrder() {
        return fOrder;
    }

    void setOrder(int order) {
        fOrder = order;
    }

    boolean isLocationInitialized() {
        return fLocationInitialized;
    }

    boolean isSizeInitialized() {
        return fSizeInitialized;
    }

    Rectangle getFrameBounds() {
        return new Rectangle(fBounds);
    }

    Dimension getFrameSize() {
        return fBounds.getSize();
    }

    int getFrameX() {
        return fBounds.x;
    }

    int getFrameY() {
        return fBounds.y;
    }

    void setFrameLocation(int x, int y) {
        boolean changed = x != fBounds.x || y != fBounds.y;
        fBounds.setLocation(x, y);
        fLocationInitialized = true;
        if (changed) {
            fireChange(ChangeType.MOVED);
        }
    }

    void setFrameSize(int width, int height) {
        boolean changed = width != fBounds.width || height != fBounds.height;
        fBounds.setSize(width, height);
        fSizeInitialized = true;
        if (changed) {
            fireChange(ChangeType.RESIZED);
        }
    }

    void setFrameSize(Dimension size) {
        setFrameSize(size.width, size.height);
    }

    /** Moves the bounds, keeping their size where it fits, so they lie within the screen area. */
    void ensureVisible(Rectangle screen) {
        int width = Math.min(fBounds.width, screen.width);
        int height = Math.min(fBounds.height, screen.height);
        int x = Math.max(screen.x, Math.min(fBounds.x, screen.x + screen.width - width));
        int y = Math.max(screen.y, Math.min(fBounds.y, screen.y + screen.height - height));
        setFrameSize(width, height);
        setFrameLocation(x, y);
    }

    public void addChangeListener(Listener listener) {
        fListeners.add(listener);
    }

    private void fireChange(ChangeType change) {
        for (Listener listener : new ArrayList<Listener>(fListeners)) {
            listener.locationChanged(this, change);
        }
    }
}
