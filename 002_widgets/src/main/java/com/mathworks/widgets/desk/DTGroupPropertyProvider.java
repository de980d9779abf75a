package com.mathworks.widgets.desk;

/**
 * Gives the properties of a document group, such as its name and title.
 */
public interface DTGroupPropertyProvider {
    Object getGroupProperty(DTGroupProperty property);
}
