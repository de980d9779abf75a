/*
 * Looks up localized strings by key in this package's resources.RES_Widgets bundle; unknown keys
 * throw MissingResourceException.
 */
package com.mathworks.widgets;

import java.util.ResourceBundle;

public class WidgetUtils
{
    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle(WidgetUtils.class.getPackage().getName() + ".resources.RES_Widgets");

    private WidgetUtils() {}

    public static String lookup(final String theKey)
    {
        return BUNDLE.getString(theKey);
    }
}
