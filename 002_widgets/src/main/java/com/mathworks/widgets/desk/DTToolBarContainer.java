/*
 * Lays out a client's tool bars left to right with no gaps, with an optional alternative component
 * after them. Three parallel lists hold each tool bar, its key and its label at the same index, so
 * every add and clear touches all three together. A popup trigger on the panel builds a fresh menu
 * of check items, one per tool bar, but only when toggles are offered and at least one bar exists.
 * getState and restoreState carry visibility as the set of keys of the hidden tool bars.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * The row of a client's tool bars, with the tool bar alternative at its end. When it offers
 * toggles, its context menu shows or hides each tool bar; when it allows rearrangement, the tool
 * bars can be dragged. Its state is the keys of the hidden tool bars.
 */
class DTToolBarContainer extends MJPanel {
    private final List<JToolBar> fToolBars = new ArrayList<JToolBar>();
    private final List<String> fKeys = new ArrayList<String>();
    private final List<String> fLabels = new ArrayList<String>();
    private JComponent fAlternative;
    private boolean fOfferToggles;
    private boolean fAllowRearrangement;

    DTToolBarContainer() {
        // A FlowLayout with zero gaps packs the bars flush left.
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        addMouseListener(new MouseAdapter() {
            // Checked on both press and release because, depending on the platform, the popup
            // trigger comes on one or the other.
            public void mousePressed(MouseEvent e) {
                showToggles(e);
            }

            public void mouseReleased(MouseEvent e) {
                showToggles(e);
            }
        });
    }

    private void showToggles(MouseEvent e) {
        if (e.isPopupTrigger() && fOfferToggles && !fToolBars.isEmpty()) {
            MJPopupMenu menu = new MJPopupMenu();
            for (int i = 0; i < fToolBars.size(); i++) {
                final JToolBar toolBar = fToolBars.get(i);
                MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(fLabels.get(i));
                // Each item starts ticked when its bar is visible now; the menu is rebuilt on
                // every trigger, so the ticks never go stale.
                item.setSelected(toolBar.isVisible());
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        // Flips the bar's visibility and revalidates so the flow layout reflows
                        // the remaining bars.
                        toolBar.setVisible(!toolBar.isVisible());
                        revalidate();
                    }
                });
                menu.add(item);
            }
            menu.show(this, e.getX(), e.getY());
        }
    }

    void setOfferToggles(boolean offer) {
        fOfferToggles = offer;
    }

    void setAllowRearrangement(boolean allow) {
        // Kept so that bars added later get the same floatable setting in addToolBar.
        fAllowRearrangement = allow;
        for (JToolBar toolBar : fToolBars) {
            toolBar.setFloatable(allow);
        }
    }

    void setToolBarAlternative(JComponent alternative) {
        // The previous alternative is removed before the new one is added; passing null just
        // removes it.
        if (fAlternative != null) {
            remove(fAlternative);
        }
        fAlternative = alternative;
        if (alternative != null) {
            add(alternative);
        }
        revalidate();
    }

    void addToolBar(JToolBar toolBar, String key, String label) {
        toolBar.setFloatable(fAllowRearrangement);
        fToolBars.add(toolBar);
        fKeys.add(key);
        fLabels.add(label);
        // Inserting at index size - 1 puts the new bar after the existing bars but before the
        // alternative, which stays last: with two bars and an alternative, the third bar goes in
        // at index 2 and the alternative moves to 3.
        add(toolBar, fToolBars.size() - 1);
        revalidate();
    }

    void removeToolBars() {
        // Only the tool bars are removed; the alternative stays in place.
        for (JToolBar toolBar : fToolBars) {
            remove(toolBar);
        }
        fToolBars.clear();
        fKeys.clear();
        fLabels.clear();
        revalidate();
    }

    int getToolBarCount() {
        return fToolBars.size();
    }

    /** The keys of the hidden tool bars. */
    Object getState() {
        // A LinkedHashSet keeps the keys in tool-bar order and holds a key shared by several
        // hidden bars only once.
        Set<String> hidden = new LinkedHashSet<String>();
        for (int i = 0; i < fToolBars.size(); i++) {
            if (!fToolBars.get(i).isVisible()) {
                hidden.add(fKeys.get(i));
            }
        }
        return hidden;
    }

    /** Hides the tool bars whose keys the state names, and shows the others. */
    void restoreState(Object state) {
        // The state must be a Set, as getState returns; any other type throws ClassCastException.
        // A bar whose key is absent becomes visible, so an empty set shows every bar.
        Set<?> hidden = (Set<?>) state;
        for (int i = 0; i < fToolBars.size(); i++) {
            fToolBars.get(i).setVisible(!hidden.contains(fKeys.get(i)));
        }
        revalidate();
    }
}
