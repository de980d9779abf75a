/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.components.popups;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * An item of a popup list: its name, text, icon, the action it runs, and attributes such as
 * whether it shows a check box and whether that is checked. An item with no action and no text is
 * a separator; one with text but no action is a heading.
 */
public class ListItem {
    public static final String HAS_CHECKBOX = "HasCheckBox";
    public static final String CHECKVALUE_STATE = "CheckValueState";

    private final String fName;
    private final String fLabel;
    private final Icon fIcon;
    private final Action fAction;
    private final Map<String, Object> fAttributes = new HashMap<String, Object>();

    public ListItem(String name, String label, Icon icon, Action action) {
        fName = name;
        fLabel = label;
        fIcon = icon;
        fAction = action;
    }

    public String getName() {
        return fName;
    }

    public String getLabel() {
        return fLabel;
    }

    public Icon getIcon() {
        return fIcon;
    }

    public Action getAction() {
        return fAction;
    }

    public void setAttribute(String key, Object value) {
        fAttributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return fAttributes.get(key);
    }

    @Override
    public String toString() {
        return fLabel == null ? "-" : fLabel;
    }
}
