package com.mathworks.widgets.grouptable;

import java.util.ResourceBundle;

/**
 * Gets the properties value for an identifier from the properties bundle
 */
public final class GroupingTableResources {
    private static ResourceBundle sRes= ResourceBundle.getBundle("com.mathworks.widgets.grouptable.resources.RES_grouptable");
    private GroupingTableResources() {}
    /**
     * Throws MissingResourceException when the identifier is absent from the bundle.
     */
    public static String getString(String identifier) {
        return sRes.getString(identifier);
    }
}
