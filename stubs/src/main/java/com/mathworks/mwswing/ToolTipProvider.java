/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.event.MouseEvent;

/** Answers a component's tooltip in its place. */
public interface ToolTipProvider {
    String getToolTipText();

    String getToolTipText(MouseEvent event);
}
