/*
 * Defines the fixed set of keys that a DTGroupPropertyProvider answers through getGroupProperty,
 * each key naming one piece of a group's description or one permission flag.
 */
package com.mathworks.widgets.desk;

/**
 * The properties of a document group that a DTGroupPropertyProvider gives.
 */
public class DTGroupProperty extends DTProperty {
    public static final DTGroupProperty NAME = new DTGroupProperty("Name");
    public static final DTGroupProperty TITLE = new DTGroupProperty("Title");
    public static final DTGroupProperty SMALL_ICON = new DTGroupProperty("SmallIcon");
    /** Flags, true unless the provider gives false. */
    public static final DTGroupProperty PERMIT_USER_FLOAT = new DTGroupProperty("PermitUserFloat");
    public static final DTGroupProperty PERMIT_DOCUMENT_BAR_HIDE = new DTGroupProperty("PermitDocumentBarHide");
    public static final DTGroupProperty PERMIT_USER_DOCUMENT_BAR_REORDERING =
            new DTGroupProperty("PermitUserDocumentBarReordering");
    public static final DTGroupProperty ALLOW_TOOL_BAR_REARRANGEMENT = new DTGroupProperty("AllowToolBarRearrangement");

    /**
     * Private, so no key outside the constants above can be made; each key passes its name string
     * to DTProperty.
     */
    private DTGroupProperty(String name) {
        super(name);
    }
}
