/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** A popup menu that can empty itself once it closes, for menus that are built for one showing. */
public class MJPopupMenu extends JPopupMenu {
    private boolean fCleanupUponClose;

    public MJPopupMenu() {
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (fCleanupUponClose) {
                    // Later, so that the chosen item still runs its action first.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            removeAll();
                        }
                    });
                }
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    public void setCleanupUponClose(boolean cleanup) {
        fCleanupUponClose = cleanup;
    }

    /** Hides the menu and lets go of its invoker. */
    public void dispose() {
        setVisible(false);
        setInvoker(null);
    }
}
