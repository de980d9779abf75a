package com.mathworks.widgets.desk;

import java.beans.PropertyChangeListener;

/**
 * The component of a desktop client: it keeps the client's properties, keyed by DTClientProperty,
 * and tells its listeners of their changes (a Swing component does both).
 */
public interface DTClientPropertyProvider {
    Object getClientProperty(Object key);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
