/*
 * Wraps a tool's component for the desktop. Every setting is read through getProperty, which asks
 * the component's lazy properties first, then its DTClientPropertyProvider properties, then its
 * JComponent client properties; the many flag getters turn those values into booleans with their
 * own defaults. When the component is a DTClientPropertyProvider, a listener added in the
 * constructor and removed in dispose re-fires its changes, refreshes the frames' bars, renames the
 * select action and settles a deferred close. A deferred close starts in permitsClose, which
 * records DEFER_CLOSE, and ends when the component later sets APPROVE_CLOSE or VETO_CLOSE. The
 * Swing actions are built lazily, and setFullScreen, setMinimized and fireClientEvent keep their
 * selected states in step once they exist.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.StringTrimmer;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * A tool's component in the desktop. Its properties are the component's client properties (see
 * DTClientBase), or the lazy ones its component works out; a change of one is handed on to the
 * client's property listeners with the client as the source.
 */
public class DTClient extends DTOccupant {
    /**
     * All properties are read from this component; it is fixed for the client's life.
     */
    private final Component fComponent;
    /**
     * Only this client's own listeners; fireClientEvent adds the desktop's listeners for the
     * component at dispatch time.
     */
    private final List<DTClientListener> fClientListeners = new ArrayList<DTClientListener>();
    private final PropertyChangeListener fComponentListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // Re-fired first, so the client's listeners see the change before the bars, title and
            // close state below react to it.
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            // A frame that shows the client's menu bar or status bar shows the new one.
            if (DTClientProperty.MENU_BAR.toString().equals(evt.getPropertyName())
                    || DTClientProperty.STATUS_BAR.toString().equals(evt.getPropertyName())) {
                // Each frame the desktop returns is asked to refresh its bars for this client,
                // whether or not it shows the client.
                for (DTFrame frame : getDesktop().getFrames()) {
                    frame.updateClientBars(DTClient.this, false);
                }
            }
            // The select action exists only after getSelectAction ran; it is renamed to match how
            // that method builds it, short title as name and full title as tip.
            if (DTProperty.TITLE.toString().equals(evt.getPropertyName()) && fSelectAction != null) {
                fSelectAction.putValue(Action.NAME, getShortTitle());
                fSelectAction.setTip(getTitle());
            }
            // A deferred close goes ahead when the client approves it, and is dropped when it vetoes it.
            if (fCloseDeferred && evt.getNewValue() != null) {
                // Only a non-null new value settles the deferral, so clearing either property
                // leaves the close waiting; the flag is cleared before closing so a second
                // approval does not close again.
                if (DTClientProperty.APPROVE_CLOSE.toString().equals(evt.getPropertyName())) {
                    fCloseDeferred = false;
                    getDesktop().closeClient(DTClient.this, false);
                } else if (DTClientProperty.VETO_CLOSE.toString().equals(evt.getPropertyName())) {
                    fCloseDeferred = false;
                }
            }
        }
    };
    /**
     * Set by the desktop; isDockable needs both this and the DOCKABLE property, so either can
     * forbid docking.
     */
    private boolean fDockableAllowed = true;
    private boolean fFullScreen;
    /**
     * Written by permitsClose on every call and cleared by the property listener when the close is
     * approved or vetoed.
     */
    private boolean fCloseDeferred;
    /**
     * Opaque to this class: only stored, returned and cleared here.
     */
    private Object fToolBarState;
    /**
     * Made on first use by getClientFrame and then reused; dispose takes the client out of it.
     */
    private DTClientFrame fClientFrame;
    /**
     * These actions stay null until their getters build them, so code that updates them checks for
     * null first.
     */
    private MJAbstractAction fCloseAction;
    private MJAbstractAction fSelectAction;
    private MJAbstractAction fMinimizeAction;
    private MJAbstractAction fMaximizeAction;
    private MJAbstractAction fFullScreenAction;
    private MJAbstractAction fToggleAction;
    private MJAbstractAction fAnchorAction;
    private MJAbstractAction fDetachAction;

    DTClient(Desktop desktop, Component component) {
        super(desktop);
        fComponent = component;
        // A component without this interface is not followed, so changes to plain client
        // properties reach no listener here.
        if (component instanceof DTClientPropertyProvider) {
            ((DTClientPropertyProvider) component).addPropertyChangeListener(fComponentListener);
        }
    }

    public Component getComponent() {
        return fComponent;
    }

    /** The value of the property: a lazy one from the component when it works it out, else its client property. */
    Object getProperty(DTProperty property) {
        // A lazy property wins: when the component works out TITLE lazily, any TITLE client
        // property is ignored.
        if (fComponent instanceof DTLazyPropertyProvider
                && ((DTLazyPropertyProvider) fComponent).isLazyProperty(property)) {
            return ((DTLazyPropertyProvider) fComponent).getLazyProperty(property);
        }
        if (fComponent instanceof DTClientPropertyProvider) {
            return ((DTClientPropertyProvider) fComponent).getClientProperty(property);
        }
        // Neither a provider nor a JComponent gives null for every property, so each flag falls
        // back to its default.
        return fComponent instanceof JComponent ? ((JComponent) fComponent).getClientProperty(property) : null;
    }

    private boolean getFlag(DTProperty property, boolean defaultValue) {
        Object value = getProperty(property);
        // Only a real Boolean counts; a String "true" or null gives the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** The NAME property, else the component's name, else the title. */
    public String getName() {
        // NAME must hold a String, or the cast fails.
        Object name = getProperty(DTProperty.NAME);
        if (name != null) {
            return (String) name;
        }
        // Falls back to the component's name, then the title; with no NAME, no TITLE and no
        // component name the result is null, since getTitle also ends at the component's name.
        return fComponent.getName() != null ? fComponent.getName() : getTitle();
    }

    public String getTitle() {
        Object title = getProperty(DTProperty.TITLE);
        return title != null ? (String) title : fComponent.getName();
    }

    public String getShortTitle() {
        Object title = getProperty(DTClientProperty.SHORT_TITLE);
        return title != null ? (String) title : getTitle();
    }

    /** The name of the component, or, when it has none, the client's. */
    String getComponentName() {
        // The reverse order of getName: the component's own name comes before the NAME property.
        return fComponent.getName() != null ? fComponent.getName() : getName();
    }

    Icon getSmallIcon() {
        return (Icon) getProperty(DTProperty.SMALL_ICON);
    }

    /** A document has multiple instances; every other client is a singleton. */
    boolean isSingleton() {
        // MULTIPLE_INSTANCES is unset by default, so a client is a singleton unless it asks
        // otherwise.
        return !getFlag(DTClientProperty.MULTIPLE_INSTANCES, false);
    }

    String getGroupName() {
        Object group = getProperty(DTClientProperty.GROUP);
        // GROUP holds either a provider, whose NAME group property is used, or the group name as a
        // String.
        if (group instanceof DTGroupPropertyProvider) {
            return (String) ((DTGroupPropertyProvider) group).getGroupProperty(DTGroupProperty.NAME);
        }
        return (String) group;
    }

    DTGroup getGroup() {
        return getDesktop().getGroup(getGroupName());
    }

    void setDockableAllowed(boolean dockable) {
        fDockableAllowed = dockable;
    }

    boolean isDockable() {
        return fDockableAllowed && getFlag(DTClientProperty.DOCKABLE, true);
    }

    boolean isDockableTearOff() {
        return getFlag(DTClientProperty.DOCKABLE_TEAR_OFF, false);
    }

    boolean isOnTopWhenUndocked() {
        return getFlag(DTClientProperty.ON_TOP_WHEN_UNDOCKED, false);
    }

    boolean permitUserClose() {
        return getFlag(DTClientProperty.PERMIT_USER_CLOSE, true);
    }

    /**
     * Whether a close may go ahead now: not while the client vetoes closes, nor while it defers
     * them, when the close waits for its approval.
     */
    boolean permitsClose() {
        // A side effect: each call records whether the client defers closes, which arms the
        // listener to finish or drop the close later.
        fCloseDeferred = getFlag(DTClientProperty.DEFER_CLOSE, false);
        Object veto = getProperty(DTClientProperty.VETO_CLOSE);
        // A veto counts when set to anything other than null or Boolean.FALSE; a deferral alone
        // also refuses the close for now.
        return !fCloseDeferred && (veto == null || Boolean.FALSE.equals(veto));
    }

    boolean permitUserUndock() {
        // A client that may not dock can never be undocked by the user, whatever
        // PERMIT_USER_UNDOCK says.
        return isDockable() && getFlag(DTClientProperty.PERMIT_USER_UNDOCK, true);
    }

    boolean permitUserMinimize() {
        return getFlag(DTClientProperty.PERMIT_USER_MINIMIZE, true);
    }

    boolean permitUserMaximize() {
        return getFlag(DTClientProperty.PERMIT_USER_MAXIMIZE, true);
    }

    boolean permitUserFullScreen() {
        return getFlag(DTClientProperty.PERMIT_USER_FULL_SCREEN, false);
    }

    boolean offerToolBarToggles() {
        return getFlag(DTClientProperty.OFFER_TOOLBAR_TOGGLES, false);
    }

    /** A singleton that is no guest can be shown and hidden from the desktop's menus. */
    boolean offerToggle() {
        // Documents and guests get no show/hide toggle in the menus.
        return isSingleton() && !getFlag(DTClientProperty.GUEST, false);
    }

    boolean isPseudoModal() {
        return getFlag(DTClientProperty.PSEUDO_MODAL, false);
    }

    boolean isMenuMergeEnabled() {
        return !getFlag(DTClientProperty.DONT_MERGE_MENU, false);
    }

    boolean appendsAsteriskWhenDirty() {
        return getFlag(DTClientProperty.APPENDS_ASTERISK_WHEN_DIRTY, false);
    }

    JMenuBar getMenuBar() {
        return (JMenuBar) getProperty(DTClientProperty.MENU_BAR);
    }

    MJStatusBar getStatusBar() {
        return (MJStatusBar) getProperty(DTClientProperty.STATUS_BAR);
    }

    JMenu getContextMenu() {
        return (JMenu) getProperty(DTClientProperty.CONTEXT_MENU);
    }

    List<Action> getContextActions() {
        Action[] actions = (Action[]) getProperty(DTClientProperty.CONTEXT_ACTIONS);
        // A null property gives an empty list; otherwise a fixed-size list backed by the
        // property's array.
        return actions == null ? Collections.<Action>emptyList() : Arrays.asList(actions);
    }

    StringTrimmer getTitleTrimmer() {
        return (StringTrimmer) getProperty(DTClientProperty.TITLE_TRIMMER);
    }

    JComponent getToolBarAlternative() {
        return (JComponent) getProperty(DTProperty.TOOL_BAR_ALTERNATIVE);
    }

    /** The tool bars: the TOOL_BAR property holds one, an array, or DTToolBarInfos. */
    JToolBar[] getToolBars() {
        // The property may hold a single tool bar, DTToolBarInfos or an array of tool bars; every
        // other value, null included, gives an empty array.
        Object value = getProperty(DTClientProperty.TOOL_BAR);
        if (value instanceof JToolBar) {
            return new JToolBar[]{(JToolBar) value};
        }
        if (value instanceof DTToolBarInfo[]) {
            DTToolBarInfo[] infos = (DTToolBarInfo[]) value;
            JToolBar[] toolBars = new JToolBar[infos.length];
            for (int i = 0; i < infos.length; i++) {
                toolBars[i] = infos[i].getToolBar();
            }
            return toolBars;
        }
        return value instanceof JToolBar[] ? (JToolBar[]) value : new JToolBar[0];
    }

    /** The keys of the tool bars: those of their DTToolBarInfos, else their names. */
    String[] getToolBarKeys() {
        return toolBarTexts(true);
    }

    /** The labels of the tool bars: those of their DTToolBarInfos, else their names. */
    String[] getToolBarLabels() {
        return toolBarTexts(false);
    }

    private String[] toolBarTexts(boolean keys) {
        Object value = getProperty(DTClientProperty.TOOL_BAR);
        if (value instanceof DTToolBarInfo[]) {
            DTToolBarInfo[] infos = (DTToolBarInfo[]) value;
            String[] texts = new String[infos.length];
            for (int i = 0; i < infos.length; i++) {
                // Texts come out in the same order as the infos, so index i matches
                // getToolBars()[i].
                texts[i] = keys ? infos[i].getKey() : infos[i].getLabel();
            }
            return texts;
        }
        // Built from getToolBars so the lengths line up; a tool bar with no name gives a null
        // entry.
        JToolBar[] toolBars = getToolBars();
        String[] texts = new String[toolBars.length];
        for (int i = 0; i < toolBars.length; i++) {
            texts[i] = toolBars[i].getName();
        }
        return texts;
    }

    /** The state of a singleton's tool bars, kept while they are out of its frame. */
    Object getToolBarState() {
        return fToolBarState;
    }

    void setToolBarState(Object state) {
        fToolBarState = state;
    }

    void clearToolBarState() {
        fToolBarState = null;
    }

    DTClientFrame getClientFrame() {
        if (fClientFrame == null) {
            fClientFrame = new DTClientFrame(this);
        }
        return fClientFrame;
    }

    DTInternalFrame getInternalFrame() {
        // The client frame serves as the client's internal frame, so this too creates it on first
        // use.
        return getClientFrame();
    }

    boolean isFullScreen() {
        return fFullScreen;
    }

    void setFullScreen(boolean fullScreen) {
        // A full-screen action made later reads fFullScreen when built, so both orders keep it in
        // step.
        fFullScreen = fullScreen;
        if (fFullScreenAction != null) {
            fFullScreenAction.setSelected(fullScreen);
        }
    }

    void setDocked(boolean docked) {
        getDesktop().setClientDocked(this, docked);
    }

    /** The selected client's context actions take the place of the desktop's buttons of their merge tags. */
    @Override
    public void setSelected(boolean selected) {
        // Worked out before super changes the state; a repeated setSelected(true) injects nothing
        // a second time.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (changed && selected) {
            // Selecting injects this client's context actions; deselecting restores the desktop's
            // own.
            getDesktop().getContextActionManager().inject(getContextActions().toArray(new Action[0]));
        } else if (changed) {
            getDesktop().getContextActionManager().restore();
        }
    }

    @Override
    void setMinimized(boolean minimized) {
        super.setMinimized(minimized);
        if (fToggleAction != null) {
            // Selected only while the client is placed somewhere and not minimized.
            fToggleAction.setSelected(getLocation() != null && !minimized);
        }
    }

    void requestFocus() {
        fComponent.requestFocusInWindow();
    }

    public void addClientListener(DTClientListener listener) {
        fClientListeners.add(listener);
    }

    public void removeClientListener(DTClientListener listener) {
        fClientListeners.remove(listener);
    }

    /** Tells the client's listeners, and those the desktop keeps for its component. */
    void fireClientEvent(DTClientEvent event) {
        // A snapshot, so a listener may add or remove listeners while the event is dispatched.
        List<DTClientListener> listeners = new ArrayList<DTClientListener>(fClientListeners);
        listeners.addAll(getDesktop().getClientListeners(fComponent));
        for (DTClientListener listener : listeners) {
            event.dispatch(listener);
        }
        // Opening selects the toggle action and closing clears it; other events leave it alone.
        if (event.getType() == DTClientEvent.OPENED || event.getType() == DTClientEvent.CLOSED) {
            if (fToggleAction != null) {
                fToggleAction.setSelected(event.getType() == DTClientEvent.OPENED);
            }
        }
    }

    /** Stops following the component, and lets go of it. */
    void dispose() {
        if (fClientFrame != null) {
            fClientFrame.remove(this);
        }
        if (fComponent instanceof DTClientPropertyProvider) {
            ((DTClientPropertyProvider) fComponent).removePropertyChangeListener(fComponentListener);
        }
    }

    // ---- Tear-offs: an anchored tear-off drops down from where it was docked.

    /** The screen point a tear-off collapses to: the middle of its docked place, else of the main frame's top. */
    Point getAnchorLocation() {
        // Only a docked last location with a known size counts; otherwise the main frame's top
        // edge is used.
        DTLocation docked = getLastLocation() != null && getLastLocation().isDocked() ? getLastLocation() : null;
        if (docked != null && docked.isSizeInitialized()) {
            Rectangle bounds = docked.getFrameBounds();
            // The top centre: docked bounds (100, 50, 400, 300) give the point (300, 50).
            return new Point(bounds.x + bounds.width / 2, bounds.y);
        }
        Rectangle frame = getDesktop().getMainFrame().getBounds();
        return new Point(frame.x + frame.width / 2, frame.y);
    }

    /** The bounds of an anchored tear-off: its floating size, dropping down from its anchor. */
    Rectangle getAnchoredBounds() {
        Rectangle bounds = getLocation().getFrameBounds();
        Point anchor = getAnchorLocation();
        // Centred under the anchor: anchor (300, 50) with a floating width of 200 gives x = 200, y
        // = 50.
        return new Rectangle(anchor.x - bounds.width / 2, anchor.y, bounds.width, bounds.height);
    }

    /** The ways the tear-off can be shown, the current one selected: docked or torn off. */
    List<Action> createTearOffShowActions() {
        MJAbstractAction docked = new MJAbstractAction(getDesktop().getString("action.ShowDocked")) {
            public void actionPerformed(ActionEvent e) {
                setDocked(true);
            }
        };
        MJAbstractAction tearOff = new MJAbstractAction(getDesktop().getString("action.ShowTearOff")) {
            public void actionPerformed(ActionEvent e) {
                setDocked(false);
            }
        };
        // With no location neither action is selected.
        boolean isDocked = getLocation() != null && getLocation().isDocked();
        docked.setSelected(isDocked);
        tearOff.setSelected(getLocation() != null && !isDocked);
        return Arrays.<Action>asList(docked, tearOff);
    }

    private DTOnTopWindow getOnTopWindow() {
        // Null unless the client sits in an on-top window, which the anchor and detach actions act
        // on directly.
        return getLocation() != null && getLocation().getContainer() instanceof DTOnTopWindow
                ? (DTOnTopWindow) getLocation().getContainer() : null;
    }

    MJAbstractAction getAnchorAction() {
        if (fAnchorAction == null) {
            fAnchorAction = new MJAbstractAction(getDesktop().getString("action.Anchor")) {
                public void actionPerformed(ActionEvent e) {
                    DTOnTopWindow window = getOnTopWindow();
                    // Not in an on-top window yet, so the client is undocked instead.
                    if (window != null) {
                        window.setAnchored(true);
                    } else {
                        setDocked(false);
                    }
                }
            };
            fAnchorAction.setTip(getDesktop().getString("tooltip.Anchor"));
        }
        return fAnchorAction;
    }

    MJAbstractAction getDetachAction() {
        if (fDetachAction == null) {
            fDetachAction = new MJAbstractAction(getDesktop().getString("action.Detach")) {
                public void actionPerformed(ActionEvent e) {
                    DTOnTopWindow window = getOnTopWindow();
                    if (window != null) {
                        window.setAnchored(false);
                    }
                }
            };
            fDetachAction.setTip(getDesktop().getString("tooltip.Detach"));
        }
        return fDetachAction;
    }

    // ---- Actions

    MJAbstractAction getCloseAction() {
        if (fCloseAction == null) {
            fCloseAction = new MJAbstractAction(getDesktop().getString("action.Close")) {
                public void actionPerformed(ActionEvent e) {
                    getDesktop().closeClient(DTClient.this);
                }
            };
            // Built from the name at creation, e.g. name "Editor" gives "CloseEditor"; a later
            // name change does not update it.
            fCloseAction.putValue("ComponentName", "Close" + getName());
            fCloseAction.setTip(getDesktop().getString("tooltip.Close"));
        }
        return fCloseAction;
    }

    /** Selects the client; named by its short title, for document buttons and menus. */
    MJAbstractAction getSelectAction() {
        if (fSelectAction == null) {
            // Named at creation; later TITLE changes reach it through the component listener.
            fSelectAction = new MJAbstractAction(getShortTitle()) {
                public void actionPerformed(ActionEvent e) {
                    getDesktop().setClientSelected(DTClient.this, true);
                }
            };
            fSelectAction.putValue(Action.SMALL_ICON, getSmallIcon());
            fSelectAction.setTip(getTitle());
        }
        return fSelectAction;
    }

    MJAbstractAction getMinimizeAction() {
        if (fMinimizeAction == null) {
            fMinimizeAction = new MJAbstractAction(getDesktop().getString("action.Minimize")) {
                public void actionPerformed(ActionEvent e) {
                    // Flips the current minimized state, so the same action minimizes and
                    // restores.
                    getDesktop().setClientMinimized(DTClient.this, !isMinimized(), 0);
                }
            };
            fMinimizeAction.setTip(getDesktop().getString("tooltip.Minimize"));
        }
        return fMinimizeAction;
    }

    MJAbstractAction getMaximizeAction() {
        if (fMaximizeAction == null) {
            fMaximizeAction = new MJAbstractAction(getDesktop().getString("action.Maximize")) {
                public void actionPerformed(ActionEvent e) {
                    getDesktop().setClientMaximized(DTClient.this, !isMaximized());
                }
            };
            fMaximizeAction.setTip(getDesktop().getString("tooltip.Maximize"));
        }
        return fMaximizeAction;
    }

    /** Toggles full screen for this client; it shows whether the client is full screen. */
    MJAbstractAction getFullScreenAction() {
        if (fFullScreenAction == null) {
            fFullScreenAction = new MJAbstractAction(getDesktop().getString("action.FullScreen")) {
                public void actionPerformed(ActionEvent e) {
                    getDesktop().setClientFullScreen(DTClient.this, !isFullScreen());
                }
            };
            fFullScreenAction.setTip(getDesktop().getString("tooltip.FullScreen"));
            // Seeded from the current state, since setFullScreen only updates an action that
            // already exists.
            fFullScreenAction.setSelected(fFullScreen);
        }
        return fFullScreenAction;
    }

    /** Shows or hides a singleton, and brings back a minimized one; it shows whether the client is showing. */
    MJAbstractAction getToggleAction() {
        if (fToggleAction == null) {
            fToggleAction = new MJAbstractAction(getShortTitle()) {
                public void actionPerformed(ActionEvent e) {
                    // Showing and not minimized hides the client; hidden or minimized shows it.
                    if (getLocation() != null && !isMinimized()) {
                        getDesktop().hideClient(DTClient.this);
                    } else {
                        getDesktop().setClientShowing(DTClient.this, false, null, true);
                    }
                    // This is the action's own setSelected, marking it selected when the client
                    // now has a location.
                    setSelected(getLocation() != null);
                }
            };
            // The starting state matches the rule setMinimized and fireClientEvent keep up later.
            fToggleAction.setSelected(getLocation() != null && !isMinimized());
        }
        return fToggleAction;
    }
}
