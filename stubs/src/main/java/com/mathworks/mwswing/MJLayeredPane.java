/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JLayeredPane;

public class MJLayeredPane extends JLayeredPane {
}
