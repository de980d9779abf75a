/* Stand-in for the host's services library: only the members this program calls. */
package com.mathworks.services.binding;

/** The host's manager of key binding sets; see MJUtilities.registerWithKeyBindingManager. */
public final class MatlabKeyBindings {
    private static final MatlabKeyBindings MANAGER = new MatlabKeyBindings();

    private MatlabKeyBindings() {
    }

    public static MatlabKeyBindings getManager() {
        return MANAGER;
    }
}
