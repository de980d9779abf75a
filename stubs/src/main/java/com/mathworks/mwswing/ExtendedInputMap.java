/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

/** An input map that the host's key binding manager fills with the keystrokes of its actions. */
public interface ExtendedInputMap {
}
