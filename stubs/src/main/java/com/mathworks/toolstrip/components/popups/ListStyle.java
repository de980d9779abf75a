/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.components.popups;

/** How an item of a popup list shows. */
public enum ListStyle {
    ICON_TEXT,
    TEXT_ONLY
}
