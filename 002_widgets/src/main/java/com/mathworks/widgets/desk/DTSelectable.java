package com.mathworks.widgets.desk;

/**
 * Something of the desktop that the user can select in turn with others, such as a client.
 */
public interface DTSelectable {
    boolean isSelected();

    void setSelected(boolean selected);
}
