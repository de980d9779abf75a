/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/** Dragging the component it listens to moves another component, such as the window it is in. */
public class ComponentMover extends MouseInputAdapter {
    private final Component fComponent;
    private Point fPressedOnScreen;
    private Point fStart;

    public ComponentMover(Component component) {
        fComponent = component;
    }

    public void mousePressed(MouseEvent e) {
        fPressedOnScreen = e.getLocationOnScreen();
        fStart = fComponent.getLocation();
    }

    public void mouseDragged(MouseEvent e) {
        if (fPressedOnScreen != null) {
            Point now = e.getLocationOnScreen();
            moveComponent(new Point(fStart.x + now.x - fPressedOnScreen.x, fStart.y + now.y - fPressedOnScreen.y));
        }
    }

    public void mouseReleased(MouseEvent e) {
        fPressedOnScreen = null;
    }

    protected void moveComponent(Point location) {
        fComponent.setLocation(location);
    }
}
