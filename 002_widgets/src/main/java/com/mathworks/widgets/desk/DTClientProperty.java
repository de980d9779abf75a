/*
 * Defines the fixed set of keys under which a desktop client's settings are stored, each a
 * DTClientProperty constant built from its name string and handed to the DTProperty superclass. A
 * client's component, acting as a DTClientPropertyProvider, looks values up through
 * getClientProperty with one of these constants as the key and tells its property change listeners
 * when a value changes. The constructor is private, so code outside this class cannot create
 * further instances, and these thirty-eight constants are the whole set. Every name string differs
 * from the others, so no two keys carry the same name.
 */
package com.mathworks.widgets.desk;

/**
 * The properties of a desktop client (see DTClientBase for what each one means).
 */
public class DTClientProperty extends DTProperty {
    /**
     * Each constant is created once, when the class is initialized, and is final, so every holder
     * of SHORT_TITLE or any other constant refers to the same key object for the life of the
     * program.
     */
    public static final DTClientProperty SHORT_TITLE = new DTClientProperty("ShortTitle");
    public static final DTClientProperty MENU_BAR = new DTClientProperty("MenuBar");
    public static final DTClientProperty TOOL_BAR = new DTClientProperty("ToolBar");
    public static final DTClientProperty TOOLSTRIP_TABS = new DTClientProperty("ToolstripTabs");
    public static final DTClientProperty STATUS_BAR = new DTClientProperty("StatusBar");
    public static final DTClientProperty CONTEXT_ACTIONS = new DTClientProperty("ContextActions");
    public static final DTClientProperty CONTEXT_MENU = new DTClientProperty("ContextMenu");
    public static final DTClientProperty MULTIPLE_INSTANCES = new DTClientProperty("MultipleInstances");
    public static final DTClientProperty DOCKABLE = new DTClientProperty("Dockable");
    public static final DTClientProperty ON_TOP_WHEN_UNDOCKED = new DTClientProperty("OnTopWhenUndocked");
    public static final DTClientProperty GROUP = new DTClientProperty("Group");
    public static final DTClientProperty VETO_CLOSE = new DTClientProperty("VetoClose");
    public static final DTClientProperty DEFER_CLOSE = new DTClientProperty("DeferClose");
    public static final DTClientProperty APPROVE_CLOSE = new DTClientProperty("ApproveClose");
    public static final DTClientProperty DONT_REOPEN = new DTClientProperty("DontReopen");
    public static final DTClientProperty PERMIT_CLOSE_UPON_LAYOUT = new DTClientProperty("PermitCloseUponLayout");
    public static final DTClientProperty DONT_MERGE_MENU = new DTClientProperty("DontMergeMenu");
    public static final DTClientProperty TITLE_TRIMMER = new DTClientProperty("TitleTrimmer");
    public static final DTClientProperty HEAVYWEIGHT = new DTClientProperty("Heavyweight");
    public static final DTClientProperty OFFER_TOOLBAR_TOGGLES = new DTClientProperty("OfferToolBarToggles");
    public static final DTClientProperty WANT_TOP_SEPARATOR = new DTClientProperty("WantTopSeparator");
    public static final DTClientProperty DEBUGGER_TO_FRONT = new DTClientProperty("DebuggerToFront");
    public static final DTClientProperty MAINTAIN_ASPECT_RATIO = new DTClientProperty("MaintainAspectRatio");
    public static final DTClientProperty PERMIT_USER_CLOSE = new DTClientProperty("PermitUserClose");
    public static final DTClientProperty PERMIT_USER_UNDOCK = new DTClientProperty("PermitUserUndock");
    public static final DTClientProperty PERMIT_USER_MINIMIZE = new DTClientProperty("PermitUserMinimize");
    public static final DTClientProperty PERMIT_USER_MAXIMIZE = new DTClientProperty("PermitUserMaximize");
    public static final DTClientProperty GUEST = new DTClientProperty("Guest");
    public static final DTClientProperty SESSION_GUEST = new DTClientProperty("SessionGuest");
    public static final DTClientProperty WANT_ALL_CONTROL_KEYS = new DTClientProperty("WantAllControlKeys");
    public static final DTClientProperty HONOR_PREFERRED_SIZE_WHEN_DOCKED =
            new DTClientProperty("HonorPreferredSizeWhenDocked");
    public static final DTClientProperty APPENDS_ASTERISK_WHEN_DIRTY = new DTClientProperty("AppendsAsteriskWhenDirty");
    public static final DTClientProperty TITLE_CHANGE_HANDLER = new DTClientProperty("TitleChangeHandler");
    public static final DTClientProperty INFO_ICON = new DTClientProperty("InfoIcon");
    public static final DTClientProperty INFO_TOOL_TIP = new DTClientProperty("InfoToolTip");
    public static final DTClientProperty DOCKABLE_TEAR_OFF = new DTClientProperty("DockableTearOff");
    public static final DTClientProperty PERMIT_USER_FULL_SCREEN = new DTClientProperty("PermitUserFullScreen");
    public static final DTClientProperty PSEUDO_MODAL = new DTClientProperty("PseudoModal");

    /**
     * Only this class can call the constructor, so a new key can be added only as another constant
     * here, with a name string that differs from those already used.
     */
    private DTClientProperty(String name) {
        super(name);
    }
}
