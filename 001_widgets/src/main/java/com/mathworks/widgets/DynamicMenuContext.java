package com.mathworks.widgets;

import java.awt.Component;

import javax.swing.Action;

/**
 * Receives actions and components, grouped by section, from DynamicMenuContributor.contribute. T
 * is the element type returned by getContext.
 */
public interface DynamicMenuContext<T> {
    void addAction(final DynamicMenuSection section, final Action action);

    void addSection(final DynamicMenuSection section);

    void addComponent(final DynamicMenuSection section, final Component component);

    /**
     * Adds the action if the action is enabled
     *
     * @param section the section to add the action to
     * @param action  the action to add
     */
    void addActionIfEnabled(final DynamicMenuSection section, final Action action);

    T[] getContext();

    Action[] getAllActions();
}
