package com.mathworks.widgets;

import java.util.ResourceBundle;

/** Helpers of the syntax text pane: its strings. */
public final class SyntaxTextPaneUtilities {
    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle("com.mathworks.widgets.resources.RES_SyntaxTextPane");

    private SyntaxTextPaneUtilities() {
    }

    /** The string of the syntax text pane's bundle under the key; an unknown key throws. */
    public static String intlString(String key) {
        return BUNDLE.getString(key);
    }
}
