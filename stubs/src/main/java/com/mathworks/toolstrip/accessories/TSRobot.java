/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.accessories;

import com.mathworks.toolstrip.Toolstrip;

/** Finds the parts of a toolstrip. */
public final class TSRobot {
    private TSRobot() {
    }

    /** The toolstrip's quick access tool bar, or null if it has none. */
    public static QuickAccessToolBar getQuickAccessToolBar(Toolstrip toolstrip) {
        return toolstrip.getQuickAccessToolBar();
    }
}
