package com.mathworks.widgets.prefs;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * The part of a preferences dialog that shows the editor panel of the node the navigator displays.
 */
public interface PrefsContainer {
    JComponent getComponent();

    void display(PrefsNode node);

    /** The size the editor panels have to show in. */
    Dimension getClientSize();

    /** Stops listening to the model. */
    void dispose();
}
