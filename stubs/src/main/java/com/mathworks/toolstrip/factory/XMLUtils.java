/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.SimpleElement;

import java.util.ResourceBundle;

/** Reads the attributes that the toolstrip's XML configuration files share. */
public final class XMLUtils {
    private XMLUtils() {
    }

    /** The bundle that the element's "resource_bundle" attribute names, or null for none. */
    public static ResourceBundle readResourceBundleAttribute(SimpleElement element) {
        String name = element.getAttribute("resource_bundle");
        return name == null ? null : ResourceBundle.getBundle(name);
    }

    /** The element's "id" attribute, or null when it has none. */
    public static String readIdAttribute(SimpleElement element, String tagName) {
        return element.getAttribute("id");
    }

    /** The element's attribute as a whole number, or the default when the attribute is absent. */
    public static int readIntegerAttribute(SimpleElement element, String name, int defaultValue) {
        String value = element.getAttribute(name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    /** The bundle's text under the key made of the parts joined by dots, e.g. "RecentFiles.editor.Label". */
    public static String getString(ResourceBundle bundle, String... keyParts) {
        return bundle.getString(String.join(".", keyParts));
    }
}
