package com.mathworks.widgets;

/**
 * Implemented by objects that name themselves in a Browser: the label is shown for the object's
 * row. A null or empty label makes the Browser fall back to the bean name.
 */
public interface BrowserInfo {
    String getBrowserLabel();
}
