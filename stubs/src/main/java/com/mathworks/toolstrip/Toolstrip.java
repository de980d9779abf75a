/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip;

import com.mathworks.toolstrip.accessories.QuickAccessToolBar;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The toolstrip: a row of tabs of tools, which can be collapsed to the row of tab titles, and the
 * quick access tool bar, when it has one.
 */
public class Toolstrip extends JPanel {
    private final JTabbedPane fTabs = new JTabbedPane();
    private QuickAccessToolBar fQuickAccessToolBar;
    private boolean fCollapsed;

    public Toolstrip() {
        super(new BorderLayout());
        add(fTabs, BorderLayout.CENTER);
    }

    public void addTab(ToolstripTab tab) {
        fTabs.addTab(tab.getTitle(), tab);
    }

    public boolean isCollapsed() {
        return fCollapsed;
    }

    /** Collapsed, only the tab titles show; the tab's tools show again when it expands. */
    public void setCollapsed(boolean collapsed) {
        boolean old = fCollapsed;
        fCollapsed = collapsed;
        for (int i = 0; i < fTabs.getTabCount(); i++) {
            fTabs.getComponentAt(i).setVisible(!collapsed);
        }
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
