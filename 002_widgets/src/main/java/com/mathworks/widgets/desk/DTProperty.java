package com.mathworks.widgets.desk;

/**
 * A property of a desktop occupant. A client keeps its properties as client properties of its
 * component, with these as the keys, so a change of one fires a property change named after it.
 */
public class DTProperty {
    public static final DTProperty NAME = new DTProperty("Name");
    public static final DTProperty TITLE = new DTProperty("Title");
    public static final DTProperty ICON = new DTProperty("Icon");
    public static final DTProperty SMALL_ICON = new DTProperty("SmallIcon");
    public static final DTProperty TOOL_BAR_ALTERNATIVE = new DTProperty("ToolBarAlternative");
    public static final DTProperty HIDE_TITLE_WHEN_DOCKED = new DTProperty("HideTitleWhenDocked");
    public static final DTProperty HIDE_TITLE_WHEN_SOLO = new DTProperty("HideTitleWhenSolo");
    public static final DTProperty ALLOW_FORCED_CLOSE = new DTProperty("AllowForcedClose");
    public static final DTProperty UNDOCKED_BOUNDING = new DTProperty("UndockedBounding");
    public static final DTProperty USAGE_DATA_PRODUCT = new DTProperty("UsageDataProduct");
    public static final DTProperty USAGE_DATA_SCOPE = new DTProperty("UsageDataScope");
    public static final DTProperty USER_CONTENT_ID_PREFIXES = new DTProperty("UserContentIdPrefixes");

    /** How an undocked occupant is kept in bounds; the host names the kinds. */
    public enum Bounding {
    }

    private final String fName;

    protected DTProperty(String name) {
        fName = name;
    }

    @Override
    public String toString() {
        return fName;
    }
}
