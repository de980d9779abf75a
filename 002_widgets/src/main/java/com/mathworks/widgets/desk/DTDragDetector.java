package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Tells a drag from a click: a press on a component with a load (what would be dragged) shows the
 * hint of how to drag it, and once the pointer moves past the threshold the drag starts.
 */
class DTDragDetector extends MouseInputAdapter {
    static final Dimension DEFAULT_THRESHOLD = new Dimension(4, 4);

    protected Dimension fDragThreshold = DEFAULT_THRESHOLD;
    protected MouseEvent fPressedEvent;
    protected Object fLoad;
    private boolean fDragging;

    /** What a press of the event would drag: here, the component pressed. */
    protected Object getLoad(MouseEvent e) {
        return e.getSource();
    }

    /** The status text that tells how to drag, or null for none. */
    protected String getHint(MouseEvent e) {
        return null;
    }

    /** Starts the drag of the load; the hint goes. */
    protected void startDrag(MouseEvent e) {
        showHint(e, null);
    }

    private static void showHint(MouseEvent e, String text) {
        Window window = SwingUtilities.getWindowAncestor((Component) e.getSource());
        if (window instanceof DTFrame) {
            DTDragUtilities.showHint((DTFrame) window, text);
        }
    }

    public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            fPressedEvent = e;
            fLoad = getLoad(e);
            fDragging = false;
            DTDragUtilities.setIsDraggingWithKeys(false);
            showHint(e, getHint(e));
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (fPressedEvent == null || fDragging) {
            return;
        }
        if (Math.abs(e.getXOnScreen() - fPressedEvent.getXOnScreen()) >= fDragThreshold.width
                || Math.abs(e.getYOnScreen() - fPressedEvent.getYOnScreen()) >= fDragThreshold.height) {
            fDragging = true;
            startDrag(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (fPressedEvent != null && !fDragging) {
            showHint(e, null);
        }
        fPressedEvent = null;
        fLoad = null;
        fDragging = false;
    }
}
