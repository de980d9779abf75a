package com.mathworks.widgets.desk;

/**
 * A client component that works out some of its properties only when the desktop asks for them.
 */
public interface DTLazyPropertyProvider {
    boolean isLazyProperty(DTProperty property);

    Object getLazyProperty(DTProperty property);
}
