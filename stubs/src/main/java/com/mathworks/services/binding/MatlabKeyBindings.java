/* Stand-in for the host's services library: only the members this program calls. */
package com.mathworks.services.binding;

import com.mathworks.mwswing.binding.KeyBindingManager;

/** The host's manager of key binding sets; see MJUtilities.registerWithKeyBindingManager. */
public final class MatlabKeyBindings extends KeyBindingManager {
    private static final MatlabKeyBindings MANAGER = new MatlabKeyBindings();

    private MatlabKeyBindings() {
    }

    public static MatlabKeyBindings getManager() {
        return MANAGER;
    }
}
