/*
 * Loads the labels that several languages' syntax highlighting shares (keywords, comments,
 * strings, operators) from one resource bundle when the class is first initialized.
 */
package com.mathworks.widgets.text;

import java.util.ResourceBundle;

/** Labels that the syntax highlightings of several languages share. */
public final class CommonResources {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    /**
     * Each label is read once into a constant; a missing key throws MissingResourceException
     * during class initialization.
     */
    public static final String KEYWORDS_LABEL = BUNDLE.getString("label.keywords");
    public static final String COMMENTS_LABEL = BUNDLE.getString("label.comments");
    public static final String STRINGS_LABEL = BUNDLE.getString("label.strings");
    public static final String OPERATORS_LABEL = BUNDLE.getString("label.operators");

    private CommonResources() {
    }
}
