/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.util.EventObject;

public class AppearanceFocusEvent extends EventObject {
    public AppearanceFocusEvent(Component source) {
        super(source);
    }
}
