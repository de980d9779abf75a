/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.Frame;

import javax.swing.JWindow;

public class MJWindow extends JWindow {
    public MJWindow(Frame owner) {
        super(owner);
    }
}
