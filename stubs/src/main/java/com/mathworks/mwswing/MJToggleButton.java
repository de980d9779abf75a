/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JToggleButton;

public class MJToggleButton extends JToggleButton {
}
