/*
 * Holds several occupants docked side by side in one row, and tracks the frame's own place and the
 * quick access tool bar. add inserts each occupant into fDocked by its location's order, and
 * relayout rebuilds the dock area from that list; remove, the title toggle and replaceChild also
 * go through relayout. While the frame is showing, its moves and resizes are written into
 * fFrameLocation, or else into the location of a lone docked group, which then fires a group
 * event. Selection steps through the docked occupants first and then the tracked tear-offs. The
 * quick access tool bar is placed only once setToolstrip has supplied a toolstrip, and all move
 * actions share one region field.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.accessories.TSRobot;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A frame that holds several occupants docked side by side: the desktop's main frame, or the frame
 * of an undocked document group. Minimized occupants are left out; a maximized one fills the
 * frame. It also keeps track of the tear-offs floating above it.
 */
public class DTMultipleClientFrame extends DTFrame {
    /**
     * One row with as many columns as shown occupants and a 4-pixel gap between them, so each
     * shown occupant gets an equal width.
     */
    private final MJPanel fDockArea = new MJPanel(new GridLayout(1, 0, 4, 0));
    /** The region under the toolstrip, above the docked occupants. */
    private final MJPanel fBelowToolstrip = new MJPanel(new BorderLayout());
    private Toolstrip fToolstrip;
    /**
     * Kept in layout order by indexFor when added; includes minimized occupants, which relayout
     * leaves out of the dock area.
     */
    private final List<DTOccupant> fDocked = new ArrayList<DTOccupant>();
    /**
     * Tear-offs are never laid out here; they only extend the selection order after the docked
     * occupants.
     */
    private final List<DTOccupant> fTracked = new ArrayList<DTOccupant>();
    /**
     * May be null; follow then falls back to the location of a lone docked group.
     */
    private DTLocation fFrameLocation;
    private boolean fShowTitles = true;
    private MJAbstractAction fToggleTitlesAction;
    /**
     * Starts at TOOLSTRIP, so the bar goes into the toolstrip until a move action chooses
     * BELOW_TOOLSTRIP.
     */
    private DTToolBarLocation.Region fQuickAccessRegion = DTToolBarLocation.Region.TOOLSTRIP;
    /**
     * Holds at most one lazily made action per region, so every action can be reselected when any
     * of them runs.
     */
    private final java.util.Map<DTToolBarLocation.Region, MJAbstractAction> fQuickAccessMoveActions =
            new java.util.EnumMap<DTToolBarLocation.Region, MJAbstractAction>(DTToolBarLocation.Region.class);

    DTMultipleClientFrame(Desktop desktop, String name) {
        super(desktop, name);
        setTitle(name);
        MJPanel center = new MJPanel(new BorderLayout());
        center.add(fBelowToolstrip, BorderLayout.NORTH);
        center.add(fDockArea, BorderLayout.CENTER);
        getContentPane().add(center, BorderLayout.CENTER);
        // The main frame closes the whole desktop; any other frame closes each docked group,
        // leaving other occupants alone. Iterating a copy keeps the loop valid if closing a group
        // removes it from fDocked.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (isMainFrame()) {
                    getDesktop().close();
                } else {
                    for (DTOccupant occupant : new ArrayList<DTOccupant>(fDocked)) {
                        if (occupant instanceof DTGroup) {
                            getDesktop().closeGroup((DTGroup) occupant, false, true);
                        }
                    }
                }
            }
        });
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                follow(DTGroupEvent.RELOCATED);
            }

            public void componentResized(ComponentEvent e) {
                follow(DTGroupEvent.RESIZED);
            }
        });
    }

    /**
     * True only when the desktop has a main frame and that frame is this one.
     */
    private boolean isMainFrame() {
        return getDesktop().hasMainFrame() && getDesktop().getMainFrame() == this;
    }

    /** The place of this frame itself, kept as it moves and is resized. */
    DTLocation getFrameLocation() {
        return fFrameLocation;
    }

    void setFrameLocation(DTLocation location) {
        fFrameLocation = location;
    }

    /**
     * Example: with fFrameLocation null and fDocked holding a single DTGroup, a move writes x, y,
     * width and height into the group's location and the group fires RELOCATED; with
     * fFrameLocation set, it is updated and no event fires.
     */
    private void follow(int type) {
        if (isShowing()) {
            DTLocation location = fFrameLocation;
            if (location == null && fDocked.size() == 1 && fDocked.get(0) instanceof DTGroup) {
                location = fDocked.get(0).getLocation();
            }
            if (location != null) {
                location.setFrameLocation(getX(), getY());
                location.setFrameSize(getWidth(), getHeight());
                // The location differs from fFrameLocation only when it was taken from the lone
                // docked group, so fDocked.get(0) is that group here.
                if (location != fFrameLocation) {
                    ((DTGroup) fDocked.get(0)).fireGroupEvent(type);
                }
            }
        }
    }

    /**
     * prepareToShow detaches the internal frame from its old parent before relayout adds it to the
     * dock area. A group docked in a frame other than the main frame gives the frame its title.
     */
    public void add(DTOccupant occupant, DTLocation location) {
        occupant.prepareToShow();
        location.setContainer(this);
        fDocked.add(indexFor(location), occupant);
        relayout();
        if (occupant instanceof DTGroup && !isMainFrame()) {
            setTitle(occupant.getTitle());
        }
    }

    /** Before the first docked occupant that the layout puts after this place; else last. */
    private int indexFor(DTLocation location) {
        // A negative order puts the occupant last. Example: docked orders 0, 2, 5 and a new order
        // 3 give index 2, before the 5; a new order 5 goes after the existing 5, since only a
        // strictly greater order wins, so equal orders keep their arrival order. Docked occupants
        // without a location are skipped.
        for (int i = 0; location.getOrder() >= 0 && i < fDocked.size(); i++) {
            DTLocation other = fDocked.get(i).getLocation();
            if (other != null && other.getOrder() > location.getOrder()) {
                return i;
            }
        }
        return fDocked.size();
    }

    public void remove(DTOccupant occupant) {
        if (fDocked.remove(occupant)) {
            if (occupant.getLocation() != null) {
                occupant.getLocation().setContainer(null);
            }
            fDockArea.remove(occupant.getInternalFrame());
            relayout();
        }
    }

    /** Shows the docked occupants that are not minimized, or the maximized one alone. */
    void relayout() {
        fDockArea.removeAll();
        // If several occupants are maximized and not minimized, the last one in fDocked is the one
        // shown.
        DTOccupant maximized = null;
        for (DTOccupant occupant : fDocked) {
            if (occupant.isMaximized() && !occupant.isMinimized()) {
                maximized = occupant;
            }
        }
        for (DTOccupant occupant : fDocked) {
            // With a maximized occupant only it is shown; otherwise every occupant that is not
            // minimized. Each shown occupant's title bar follows fShowTitles.
            if (maximized == null ? !occupant.isMinimized() : occupant == maximized) {
                occupant.getInternalFrame().setTitleBarVisible(fShowTitles);
                fDockArea.add(occupant.getInternalFrame());
            }
        }
        // Needed after removeAll and add so the grid lays out and paints the new set of frames.
        fDockArea.revalidate();
        fDockArea.repaint();
    }

    /** The occupants docked here, in the order they came. */
    List<DTOccupant> getDocked() {
        // A copy, so callers cannot change fDocked through it.
        return new ArrayList<DTOccupant>(fDocked);
    }

    /** A tear-off that floats above this frame takes its turn in the frame's selection order. */
    void beginTracking(DTOccupant occupant) {
        fTracked.add(occupant);
    }

    void endTracking(DTOccupant occupant) {
        fTracked.remove(occupant);
    }

    /**
     * Docked occupants in layout order, then tear-offs in the order tracking began.
     */
    private List<DTOccupant> selectionOrder() {
        List<DTOccupant> order = new ArrayList<DTOccupant>(fDocked);
        order.addAll(fTracked);
        return order;
    }

    /**
     * An unknown selectable gives index -1, so the first occupant is returned; after the last one
     * it wraps to the first only when cycle is set, else null.
     */
    public DTSelectable getNext(DTSelectable selectable, boolean cycle) {
        List<DTOccupant> order = selectionOrder();
        int index = order.indexOf(selectable);
        if (index + 1 < order.size()) {
            return order.get(index + 1);
        }
        return cycle && !order.isEmpty() ? order.get(0) : null;
    }

    /**
     * An unknown selectable gets the last occupant even without cycle; from the first occupant it
     * wraps to the last only when cycle is set.
     */
    public DTSelectable getPrevious(DTSelectable selectable, boolean cycle) {
        List<DTOccupant> order = selectionOrder();
        int index = order.indexOf(selectable);
        if (index > 0) {
            return order.get(index - 1);
        }
        if (index < 0 && !order.isEmpty()) {
            return order.get(order.size() - 1);
        }
        return cycle && !order.isEmpty() ? order.get(order.size() - 1) : null;
    }

    /**
     * Both arguments are ignored; relayout rebuilds the dock area from the docked occupants'
     * internal frames.
     */
    public void replaceChild(Component oldChild, Component newChild) {
        relayout();
    }

    /**
     * Only WINDOW scope brings the frame forward; the occupant is not used.
     */
    public void toFront(DTOccupant occupant, Scope scope) {
        if (scope == Scope.WINDOW) {
            toFront();
        }
    }

    /** Shows or hides the title bars of the docked occupants. */
    MJAbstractAction getToggleTitlesAction() {
        // Made on first use. Running it flips fShowTitles, mirrors the new value in the action's
        // selected state, and relayouts so every shown title bar follows.
        if (fToggleTitlesAction == null) {
            fToggleTitlesAction = new MJAbstractAction(getDesktop().getString("action.ShowTitles")) {
                public void actionPerformed(ActionEvent e) {
                    fShowTitles = !fShowTitles;
                    setSelected(fShowTitles);
                    relayout();
                }
            };
            fToggleTitlesAction.setSelected(fShowTitles);
        }
        return fToggleTitlesAction;
    }

    /** Puts the quick access tool bar in the region; it shows whether the bar is there. */
    MJAbstractAction getQuickAccessMoveAction(final DTToolBarLocation.Region region) {
        MJAbstractAction action = fQuickAccessMoveActions.get(region);
        if (action == null) {
            // Running it records the region, places the bar, then selects this region's action and
            // deselects every other cached one.
            action = new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    fQuickAccessRegion = region;
                    placeQuickAccessToolBar();
                    for (java.util.Map.Entry<DTToolBarLocation.Region, MJAbstractAction> entry
                            : fQuickAccessMoveActions.entrySet()) {
                        entry.getValue().setSelected(entry.getKey() == region);
                    }
                }
            };
            action.setSelected(region == fQuickAccessRegion);
            fQuickAccessMoveActions.put(region, action);
        }
        return action;
    }

    /** The toolstrip whose quick access tool bar this frame puts in the chosen region. */
    void setToolstrip(Toolstrip toolstrip) {
        fToolstrip = toolstrip;
        placeQuickAccessToolBar();
    }

    /**
     * Does nothing without a toolstrip or when TSRobot finds no quick access tool bar in it.
     */
    private void placeQuickAccessToolBar() {
        QuickAccessToolBar bar = fToolstrip == null ? null : TSRobot.getQuickAccessToolBar(fToolstrip);
        if (bar == null) {
            return;
        }
        // BELOW_TOOLSTRIP puts the bar in the centre of the panel above the docked occupants;
        // every other region hands it back to the toolstrip.
        if (fQuickAccessRegion == DTToolBarLocation.Region.BELOW_TOOLSTRIP) {
            fBelowToolstrip.add(bar, BorderLayout.CENTER);
        } else {
            fToolstrip.setQuickAccessToolBar(bar);
        }
        // Both containers are revalidated and repainted, since the bar may have left one for the
        // other.
        fToolstrip.revalidate();
        fToolstrip.repaint();
        fBelowToolstrip.revalidate();
        fBelowToolstrip.repaint();
    }
}
