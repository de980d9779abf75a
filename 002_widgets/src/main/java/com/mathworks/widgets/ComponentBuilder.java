package com.mathworks.widgets;

import javax.swing.JComponent;

/**
 * A widget that is not itself a component but builds one; callers place the component it returns.
 */
public interface ComponentBuilder {
    JComponent getComponent();
}
