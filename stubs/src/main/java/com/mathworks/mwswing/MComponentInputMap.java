/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.ComponentInputMap;
import javax.swing.JComponent;

/** The window-wide input map of a component, as one the key binding manager can fill. */
public class MComponentInputMap extends ComponentInputMap implements ExtendedInputMap {
    public MComponentInputMap(JComponent component) {
        super(component);
    }
}
