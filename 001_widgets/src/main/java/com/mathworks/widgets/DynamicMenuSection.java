/*
 * Holds an immutable named menu section with an optional parent section and two submenu flags.
 * Each shorter constructor delegates to the four-argument one, passing null when the parent is
 * omitted and false for each omitted flag, so the forced-submenu flag can only be set through the
 * full constructor.
 */
package com.mathworks.widgets;

public class DynamicMenuSection {
    private final String fName;
    /**
     * Null for a top-level section, which is what the one-argument and name-plus-flag constructors
     * give.
     */
    private final DynamicMenuSection fParent;
    private final boolean fAllowSubMenu;
    private final boolean fForceSubMenu;

    public DynamicMenuSection(final String name) {
        this(name, null, false, false);
    }

    public DynamicMenuSection(final String name, final DynamicMenuSection parent) {
        this(name, parent, false, false);
    }

    public DynamicMenuSection(final String name, final boolean allowSubMenu) {
        this(name, null, allowSubMenu, false);
    }

    public DynamicMenuSection(final String name, final DynamicMenuSection parent,
                              final boolean allowSubMenu, final boolean forceSubMenu) {
        fName = name;
        fParent = parent;
        fAllowSubMenu = allowSubMenu;
        fForceSubMenu = forceSubMenu;
    }

    public boolean isSubMenuAllowed() {
        return fAllowSubMenu;
    }

    public boolean isSubMenuForced() {
        return fForceSubMenu;
    }

    public String getName() {
        return fName;
    }

    public DynamicMenuSection getParent() {
        return fParent;
    }
}
