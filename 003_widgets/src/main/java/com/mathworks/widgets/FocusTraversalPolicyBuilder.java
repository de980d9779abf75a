package com.mathworks.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Builds a focus traversal policy that visits components in a given order: the first component,
 * then each next step in the order added, and from the last back to the first. Components that
 * cannot take the focus now (hidden, disabled or not focusable) are passed over; an editable combo
 * box takes the focus in its editor.
 */
public class FocusTraversalPolicyBuilder {
    private final List<Component> fOrder = new ArrayList<Component>();
    private final Component fLast;

    public FocusTraversalPolicyBuilder(Component first, Component last) {
        fOrder.add(first);
        fLast = last;
    }

    public void addNextStep(Component component) {
        fOrder.add(component);
    }

    public FocusTraversalPolicy getPolicy() {
        final List<Component> order = new ArrayList<Component>(fOrder);
        return new FocusTraversalPolicy() {
            @Override
            public Component getComponentAfter(Container root, Component component) {
                return next(order, indexOf(order, component), 1);
            }

            @Override
            public Component getComponentBefore(Container root, Component component) {
                return next(order, indexOf(order, component), -1);
            }

            @Override
            public Component getFirstComponent(Container root) {
                return next(order, -1, 1);
            }

            @Override
            public Component getLastComponent(Container root) {
                return accepts(fLast) ? target(fLast) : next(order, order.size(), -1);
            }

            @Override
            public Component getDefaultComponent(Container root) {
                return getFirstComponent(root);
            }
        };
    }

    /** The step the component is, or lies inside (as an editor in its combo box); -1 for none. */
    private static int indexOf(List<Component> order, Component component) {
        for (int i = 0; i < order.size(); i++) {
            if (component == order.get(i) || SwingUtilities.isDescendingFrom(component, order.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The first step from the index, going the direction and wrapping round, that takes the focus. */
    private static Component next(List<Component> order, int index, int direction) {
        int size = order.size();
        for (int i = 1; i <= size; i++) {
            Component candidate = order.get(Math.floorMod(index + i * direction, size));
            if (accepts(candidate)) {
                return target(candidate);
            }
        }
        return null;
    }

    private static boolean accepts(Component component) {
        return component.isShowing() && component.isEnabled() && component.isFocusable();
    }

    private static Component target(Component component) {
        if (component instanceof JComboBox && ((JComboBox) component).isEditable()) {
            return ((JComboBox) component).getEditor().getEditorComponent();
        }
        return component;
    }
}
