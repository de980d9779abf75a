/*
 * Looks up login strings across a list of resource bundles searched front to back. It returns an
 * empty string when no bundle has the key.
 */
package com.mathworks.widgets.login;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Acquire strings from both translated and non-translated resources.
 * Bundles added later are searched first.
 */
public class LoginResourceBundle {

    private static final String[] PROP_SEARCH_PATH = {"com.mathworks.widgets.login.resources.RES_UniversalLogin",
                                                      "com.mathworks.widgets.login.resources.RES_UniversalLogin_notranslation"};

    /**
     * Index 0 is searched first, and addResource inserts there.
     */
    private List<ResourceBundle> fResourceArray = new ArrayList<>(5);

    public LoginResourceBundle() {
        this(null);
    }

    public LoginResourceBundle(String bundleName) {
        // The built-in bundles go in first, so a named bundle added after them is searched ahead
        // of both.
        initLists();
        if (bundleName != null) {
            addResource(bundleName);
        }
    }

    public void addResource(String bundleName) {
        try {
            ResourceBundle rb = ResourceBundle.getBundle(bundleName);
            // A bundle that cannot be loaded is skipped silently, since any Throwable is caught.
            fResourceArray.add(0, rb);
        }
        catch (Throwable t) {
        }
    }

    private void initLists() {
        // Each insert goes to the front, so the notranslation bundle ends up ahead of the
        // translated one.
        for (String searchPath : PROP_SEARCH_PATH) {
            addResource(searchPath);
        }
    }

    public String getString(String key) {
        for (ResourceBundle rb : fResourceArray) {
            try {
                // A key missing from this bundle throws MissingResourceException, which is caught
                // so the next bundle is tried.
                String ret = rb.getString(key);
                if (ret == null) {
                    continue;
                }

                return ret;
            } catch (Exception e) {
            }
        }

        // Return empty string and not throw exception
        return "";
    }
}
