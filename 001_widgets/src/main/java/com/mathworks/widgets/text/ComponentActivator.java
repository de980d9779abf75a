package com.mathworks.widgets.text;

import javax.swing.text.JTextComponent;

/**
 * Brings a text component to the user's attention (e.g. selects the tab or window it sits in).
 * A host sets one as the component's "ComponentActivator" client property.
 */
public interface ComponentActivator {
    /** True when the component was activated. */
    boolean activateComponent(JTextComponent component);
}
