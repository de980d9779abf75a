package com.mathworks.widgets.grouptable;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.ChangeListener;

/**
 * A text about an item shown on a line of its own below the item's row, or as a column of its
 * own when the table is wide enough and the attribute allows it.
 */
public interface VerticalAttribute<T> {
    String getKey();

    String getName();

    /** The text for the item; null or blank shows no line. */
    String getText(T item);

    /** Whether the line shows while the item's row is collapsed. */
    boolean shouldShowWhenCollapsed(T item);

    boolean shouldShowInColumnWhenWide();

    Color getForegroundColor();

    /** The font of the line, or null for the table's. */
    Font getFont();

    /** The listener hears when the attribute's texts or looks change. */
    void addDisplayChangeListener(ChangeListener listener);

    void removeDisplayChangeListener(ChangeListener listener);
}
