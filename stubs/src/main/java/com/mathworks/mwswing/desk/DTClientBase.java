/*
 * Stand-in for the host's desktop client panel (the desk framework is not here): only what this
 * program uses of it, the panel type that a client's components sit in.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJPanel;

public class DTClientBase extends MJPanel {
}
