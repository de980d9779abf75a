/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.accessories;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Adds items to the context menu of a tool; an action carries it as its value
 * "toolstrip-context-menu-contributor".
 */
public interface TSContextMenuContributor {
    String KEY = "toolstrip-context-menu-contributor";

    void contributeToToolsripContextMenu(JPopupMenu menu, MouseEvent event);
}
