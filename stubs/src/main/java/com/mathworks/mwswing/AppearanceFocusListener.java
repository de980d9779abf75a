/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.util.EventListener;

/** Told when a component should look focused or not: a focus loss that is only temporary does not count. */
public interface AppearanceFocusListener extends EventListener {
    void appearanceFocusGained(AppearanceFocusEvent event);

    void appearanceFocusLost(AppearanceFocusEvent event);
}
