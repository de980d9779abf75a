/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

public final class ComponentUtils {
    /** Whether the component is the given parent or lies inside it. */
    public static boolean isChild(Component child, Component parent) {
        for (Component c = child; c != null; c = c.getParent()) {
            if (c == parent) {
                return true;
            }
        }
        return false;
    }

    private ComponentUtils() {
    }

    /** Enables or disables the component and everything inside it. */
    public static void setComponentEnabled(Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                setComponentEnabled(child, enabled);
            }
        }
    }

    /** The background seen behind the component: its own if opaque, else that of the nearest opaque ancestor. */
    public static Color getActualBackgroundColor(Component component) {
        Component c = component;
        while (c != null && c instanceof JComponent && !c.isOpaque()) {
            c = c.getParent();
        }
        return (c == null ? component : c).getBackground();
    }
}
