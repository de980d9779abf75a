/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip;

import com.mathworks.toolstrip.accessories.QuickAccessToolBar;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The toolstrip: a row of tabs of tools, which can be collapsed to the row of tab titles, and the
 * quick access tool bar, when it has one.
 */
public class Toolstrip extends JPanel {
    private QuickAccessToolBar fQuickAccessToolBar;
    private boolean fCollapsed;

    public Toolstrip() {
        super(new BorderLayout());
    }

    public boolean isCollapsed() {
        return fCollapsed;
    }

    public void setCollapsed(boolean collapsed) {
        boolean old = fCollapsed;
        fCollapsed = collapsed;
        revalidate();
        firePropertyChange("collapsed", old, collapsed);
    }

    public QuickAccessToolBar getQuickAccessToolBar() {
        return fQuickAccessToolBar;
    }

    public void setQuickAccessToolBar(QuickAccessToolBar bar) {
        if (fQuickAccessToolBar != null) {
            remove(fQuickAccessToolBar);
        }
        fQuickAccessToolBar = bar;
        if (bar != null) {
            add(bar, BorderLayout.NORTH);
        }
        revalidate();
    }
}
