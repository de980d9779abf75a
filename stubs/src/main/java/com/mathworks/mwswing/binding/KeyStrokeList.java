/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.binding;

import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

/** The keystrokes, pressed one after another, that run an action. */
public class KeyStrokeList extends ArrayList<KeyStroke> {
    public KeyStrokeList(List<KeyStroke> keyStrokes) {
        super(keyStrokes);
    }
}
