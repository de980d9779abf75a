package com.mathworks.widgets.desk;

import javax.swing.JToolBar;

/**
 * One of a client's tool bars with the key its state is saved under and the label its toggle shows.
 */
public class DTToolBarInfo {
    private final JToolBar fToolBar;
    private final String fKey;
    private final String fLabel;

    public DTToolBarInfo(JToolBar toolBar, String key, String label) {
        fToolBar = toolBar;
        fKey = key;
        fLabel = label;
    }

    JToolBar getToolBar() {
        return fToolBar;
    }

    String getKey() {
        return fKey;
    }

    String getLabel() {
        return fLabel;
    }
}
