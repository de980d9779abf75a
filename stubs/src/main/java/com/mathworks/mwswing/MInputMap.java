/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import com.mathworks.services.binding.MatlabKeyBindings;

import javax.swing.InputMap;

/** An input map that takes its key bindings from the host's key binding manager. */
public class MInputMap extends InputMap {
    /** Adds the bindings the manager holds for the tag and context; it holds none here. */
    public void addKeyBindingsWithTag(String tag, String context, MatlabKeyBindings manager) {
    }
}
