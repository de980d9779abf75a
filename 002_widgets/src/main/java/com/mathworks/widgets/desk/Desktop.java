/*
 * Coordinates the desktop's windows. It keeps the open clients by component and the document
 * groups by name, and moves each occupant between a docked place (the main frame, or its group's
 * document container) and a floating frame or on-top window. Every move goes through unshow and
 * then show, which record the new DTLocation on the occupant and hand it to a container; the
 * DOCKED, UNDOCKED and RELOCATED events fire after the move. Layouts are written and read as XML,
 * with floating bounds stored as fractions of the screen. Places read from the layout file at
 * construction decide where clients and groups first appear, and restoreLayoutByIndex replaces
 * them. A keyboard focus listener selects the client whose frame gains permanent focus, until
 * close removes it.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.util.Log;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The desktop: a main frame that holds docked clients and document groups side by side, the frames
 * and windows of those that are undocked, and the layout that says where each one goes. A tool
 * becomes a client with addClient(component); the component's client properties (see
 * DTClientBase) say how it is shown.
 */
public class Desktop implements DeferredDesktopFacade {
    /**
     * One bundle for all desktop strings, read directly by other classes of this package such as
     * DTTitleButton and DTToolbarLayoutController.
     */
    static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.desk.resources.RES_Desktop");

    /** When the layout is written to the desktop's layout file. */
    public enum LayoutSavePolicy {
        /** Shortly after each change of a client's or group's place. */
        UPON_CHANGE,
        /** When the desktop closes. */
        UPON_CLOSE
    }

    private final String fName;
    private final List<DTFrame> fFrames = new ArrayList<DTFrame>();

    /** The actions bound to their key strokes in every frame of this desktop. */
    final DTActionManager fActionManager = new DTActionManager(this);
    private final DTContextActionManager fContextActionManager = new DTContextActionManager();

    /**
     * Keyed by each client's component. The LinkedHashMap keeps insertion order, which is the
     * order in which writeLayout writes clients and close closes them.
     */
    private final Map<Component, DTClient> fClients = new LinkedHashMap<Component, DTClient>();
    private final Map<String, DTGroup> fGroups = new LinkedHashMap<String, DTGroup>();
    /**
     * Keyed by component rather than by client, so listeners can be registered before the client
     * exists; closeClient drops the entry.
     */
    private final Map<Component, List<DTClientListener>> fClientListeners =
            new HashMap<Component, List<DTClientListener>>();
    private final DTSelectionManager fSelectionManager = new DTSelectionManager();
    private final DTLayoutSaveManager fLayoutSaveManager = new DTLayoutSaveManager(this);
    private final DTLayoutLibrary fLayoutLibrary;
    private DTMultipleClientFrame fMainFrame;
    private LayoutSavePolicy fLayoutSavePolicy = LayoutSavePolicy.UPON_CHANGE;
    /** The key under which a layout says that it docks whatever it does not name. */
    private static final String DOCK_ALL = "";
    /** Where the layout file placed each client and group, by name. */
    private final Map<String, DTLocation> fLayoutPlaces = new HashMap<String, DTLocation>();
    /** How the layout file arranged the documents of each group, by name. */
    private final Map<String, SimpleElement> fLayoutArrangements = new HashMap<String, SimpleElement>();
    /**
     * True only inside restoreLayoutByIndex, while clients and groups move to the layout's places.
     */
    private boolean fRestoringLayout;
    private boolean fClosing;
    private boolean fLayoutLocked;
    private final TSRegistry fToolstripRegistry = new TSRegistry();
    private DefaultViewTabFactory fDefaultViewTabFactory;
    /** The client that takes the keyboard focus becomes the selected one. */
    private final PropertyChangeListener fFocusListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // Walks up from the new focus owner to each enclosing DTClientFrame. A client frame
            // that belongs to another desktop is passed over and the walk goes on; a null owner
            // walks nothing.
            for (Component c = (Component) evt.getNewValue(); c != null; c = c.getParent()) {
                DTClient client = c instanceof DTClientFrame ? ((DTClientFrame) c).getClient() : null;
                if (client != null && client.getDesktop() == Desktop.this) {
                    if (!client.isSelected()) {
                        setClientSelected(client, true);
                    }
                    // Stops at the innermost client of this desktop, selected or not, so an
                    // enclosing client frame is never selected in its place.
                    return;
                }
            }
        }
    };

    /**
     * A desktop whose layout file, and folder of saved layouts, are named after it in the
     * preferences folder.
     */
    public Desktop(String name) {
        fName = name;
        // A desktop named App keeps its saved layouts in AppLayouts and its layout file in
        // AppLayout.xml, both under the preferences folder.
        fLayoutLibrary = new DTLayoutLibrary(this, new File(Prefs.getPropertyDirectory(name + "Layouts")));
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", fFocusListener);
        // The layout file is read only if it exists, and its places and group arrangements then
        // guide where clients and groups appear when added. A read failure is logged, and the
        // desktop starts with no places.
        File initFile = getInitFile(false);
        if (initFile != null) {
            try (Reader reader = new FileReader(initFile)) {
                readLayout(reader, fLayoutPlaces, fLayoutArrangements);
            } catch (IOException e) {
                Log.logException(e);
            }
        }
    }

    String getString(String key) {
        return sRes.getString(key);
    }

    static boolean dragAndDropHintsEnabled() {
        return true;
    }

    boolean isTesting() {
        // True only when the system property named after this class plus ".testing" is set to
        // "true".
        return Boolean.getBoolean(Desktop.class.getName() + ".testing");
    }

    /** Clients carry their menus and tool bars in toolstrip tabs, so the desktop's keys stand for the menus. */
    boolean useToolstrip() {
        return true;
    }

    boolean isRestoringLayout() {
        return fRestoringLayout;
    }

    boolean isClosing() {
        return fClosing;
    }

    // ---- Frames

    /** The frames of this desktop, in the order they were made. */
    List<DTFrame> getFrames() {
        return fFrames;
    }

    void addFrame(DTFrame frame) {
        // Each new frame gets the desktop-wide key actions bound; removeFrame unbinds them only
        // for a frame it actually held.
        fFrames.add(frame);
        fActionManager.addActionsToFrame(frame);
    }

    void removeFrame(DTFrame frame) {
        if (fFrames.remove(frame)) {
            fActionManager.removeActionsFromFrame(frame);
        }
    }

    boolean hasMainFrame() {
        return fMainFrame != null;
    }

    /** The main frame, made and shown when first needed. */
    public DTMultipleClientFrame getMainFrame() {
        if (fMainFrame == null) {
            fMainFrame = new DTMultipleClientFrame(this, fName);
            // Bounds come from the layout's place under the desktop's own name when that place has
            // a size, else a 900 by 650 frame at (50, 50).
            DTLocation location = fLayoutPlaces.get(fName);
            Rectangle bounds = location != null && location.isSizeInitialized()
                    ? location.getFrameBounds() : new Rectangle(50, 50, 900, 650);
            // A fresh docked location records the frame's bounds and is handed to the save
            // manager, and saving is switched on only once a main frame exists.
            DTLocation frameLocation = new DTLocation();
            frameLocation.setFrame(fMainFrame);
            frameLocation.setFrameLocation(bounds.x, bounds.y);
            frameLocation.setFrameSize(bounds.width, bounds.height);
            fMainFrame.setFrameLocation(frameLocation);
            fMainFrame.setBounds(bounds);
            fMainFrame.setVisible(true);
            fLayoutSaveManager.setMainFrameLocation(frameLocation);
            fLayoutSaveManager.setSaveEnabled(true);
        }
        return fMainFrame;
    }

    /** The action runs from its accelerator key in every frame of this desktop. */
    public void addAction(Action action) {
        fActionManager.addAction(action);
    }

    public void removeAction(Action action) {
        fActionManager.removeAction(action);
    }

    /** The buttons registered there take the selected client's context action of their merge tag. */
    public DTContextActionManager getContextActionManager() {
        return fContextActionManager;
    }

    DTSelectionManager getSelectionManager() {
        return fSelectionManager;
    }

    // ---- Clients

    /** Adds the component as a client, shown where the layout file says, else docked. */
    public void addClient(Component component) {
        // Adds the client as dockable, with no explicit place, following the layout.
        addClient(new DTClient(this, component), true, null, true);
    }

    /** The client of the component, or null if it is none of this desktop's. */
    public DTClient getDTClient(Component component) {
        return fClients.get(component);
    }

    /** The listener hears the events of the component's client, also of one added later, until it closes. */
    public void addClientListener(Component component, DTClientListener listener) {
        List<DTClientListener> listeners = fClientListeners.get(component);
        if (listeners == null) {
            listeners = new ArrayList<DTClientListener>();
            fClientListeners.put(component, listeners);
        }
        listeners.add(listener);
    }

    List<DTClientListener> getClientListeners(Component component) {
        List<DTClientListener> listeners = fClientListeners.get(component);
        // Returns a copy, so registrations may change while the caller iterates.
        return listeners == null ? new ArrayList<DTClientListener>() : new ArrayList<DTClientListener>(listeners);
    }

    /** The open clients that are no documents. */
    List<DTClient> getSingletons() {
        List<DTClient> singletons = new ArrayList<DTClient>();
        for (DTClient client : fClients.values()) {
            if (client.isSingleton()) {
                singletons.add(client);
            }
        }
        return singletons;
    }

    boolean isClientDocked(Component component) {
        DTClient client = getDTClient(component);
        return client != null && client.getLocation() != null && client.getLocation().isDocked();
    }

    public void addClient(DTClient client, boolean dockable, DTLocation location, boolean followingLayout) {
        Component component = client.getComponent();
        // Registered before placement, so getDTClient finds the client while it is being shown and
        // while OPENED fires.
        fClients.put(component, client);
        client.setDockableAllowed(dockable);
        if (component instanceof DTClientBase) {
            ((DTClientBase) component).setParentDesktop(this);
        }
        String groupName = client.getGroupName();
        // The first client that names an unknown group creates it: from the GROUP property when
        // that is a DTGroupPropertyProvider, else from the bare name.
        if (groupName != null && !fGroups.containsKey(groupName)) {
            Object group = client.getProperty(DTClientProperty.GROUP);
            addGroupAndNotify(group instanceof DTGroupPropertyProvider
                              ? new DTGroup(this, (DTGroupPropertyProvider) group) : new DTGroup(this, groupName));
        }
        fLayoutSaveManager.addClient(client);
        setClientShowing(client, followingLayout, location, true);
        client.fireClientEvent(new DTClientEvent(component, DTClientEvent.OPENED));
    }

    public void removeClient(DTClient client) {
        // Hidden before it leaves the map, so its frame and bars are let go; dispose comes last.
        hideClient(client);
        fClients.remove(client.getComponent());
        fLayoutSaveManager.removeClient(client);
        client.dispose();
    }

    public void setClientShowing(DTClient client, boolean followingLayout, DTLocation location, boolean activateAfterShow) {
        setClientShowing(client, followingLayout, location, activateAfterShow, false);
    }

    public void setClientShowing(DTClient client, boolean followingLayout, DTLocation location,
                                 boolean activateAfterShow, boolean isUserAction) {
        // A minimized client is restored first, wherever it goes next.
        if (client.isMinimized()) {
            setClientMinimized(client, false, 0);
        }
        // With no explicit location, a client that already has a place is only selected, not
        // moved.
        if (location == null && client.getLocation() != null) {
            if (activateAfterShow) {
                setClientSelected(client, true);
            }
            return;
        }
        // The location is chosen in this order: the argument, then the layout's place when
        // followingLayout, then the client's last place, then a new default.
        if (location == null && followingLayout) {
            location = placeIn(fLayoutPlaces, client.getName());
        }
        if (location == null) {
            location = client.getLastLocation();
        }
        // A docked choice for a client that is not dockable is replaced by a floating place, which
        // is on top when the client asks for that when undocked.
        if (location == null || (location.isDocked() && !client.isDockable())) {
            location = client.isDockable() ? new DTLocation() : new DTFloatingLocation(client.isOnTopWhenUndocked());
        }
        hideClient(client);
        show(client, location);
        if (activateAfterShow) {
            setClientSelected(client, true);
        }
    }

    /** Puts the occupant in its place: docked in its frame, or in a window of its own. */
    private void show(DTOccupant occupant, DTLocation location) {
        // Documents dock into their group's container, and a group with no place is shown first.
        // Singletons and groups dock into the main frame, which is made on demand.
        if (location.isDocked()) {
            DTClient client = occupant instanceof DTClient ? (DTClient) occupant : null;
            DTGroup group = client != null && !client.isSingleton() ? client.getGroup() : null;
            if (group != null) {
                if (group.getLocation() == null) {
                    setGroupShowing(group, true, null, false);
                }
                location.setFrame(group.getContainingFrame());
                occupant.setLocation(location);
                group.getDocumentContainer().add(client, location);
            } else {
                location.setFrame(getMainFrame());
                occupant.setLocation(location);
                getMainFrame().add(occupant, location);
            }
            return;
        }
        DTFloatingLocation floating = (DTFloatingLocation) location;
        // A floating occupant goes to an on-top window when its place asks for that or it is a
        // dockable tear-off; that window is owned by its group's frame, else by the main frame.
        boolean onTop = floating.isOnTop()
                || (occupant instanceof DTClient && ((DTClient) occupant).isDockableTearOff());
        if (onTop) {
            DTFrame owner = occupant instanceof DTClient && ((DTClient) occupant).getGroup() != null
                    ? ((DTClient) occupant).getGroup().getContainingFrame() : getMainFrame();
            new DTOnTopWindow(this, owner, occupant, floating).setVisible(true);
            return;
        }
        // Otherwise the occupant gets a frame of its own: a multi-client frame for a group, the
        // component's own createFrame for a DTClientBase, else a single-client frame.
        DTFrame frame;
        if (occupant instanceof DTGroup) {
            frame = new DTMultipleClientFrame(this, occupant.getName());
        } else {
            Component component = ((DTClient) occupant).getComponent();
            frame = component instanceof DTClientBase
                    ? ((DTClientBase) component).createFrame(this, occupant.getName())
                    : new DTSingleClientFrame(this, occupant.getName());
        }
        floating.setFrame(frame);
        floating.setContainer(frame);
        // The size is taken from screen fractions when the place has them, else from the preferred
        // size raised to at least 300 by 200: a preferred 250 by 400 gives 300 by 400.
        if (!floating.isSizeInitialized()) {
            Rectangle screen = com.mathworks.mwswing.WindowUtils.getScreenBounds();
            if (floating.hasNormalizedSize()) {
                floating.initializeSize(screen.getSize());
            } else {
                Dimension size = occupant.getInternalFrame().getPreferredSize();
                floating.setFrameSize(Math.max(size.width, 300), Math.max(size.height, 200));
            }
        }
        // The position is taken from screen fractions when the place has them, else 30 pixels
        // right of and below the main frame, or (110, 110) when there is no main frame.
        if (!floating.isLocationInitialized()) {
            if (floating.hasNormalizedLocation()) {
                floating.initializeLocation(com.mathworks.mwswing.WindowUtils.getScreenBounds());
            } else {
                Rectangle near = fMainFrame != null ? fMainFrame.getBounds() : new Rectangle(80, 80, 0, 0);
                floating.setFrameLocation(near.x + 30, near.y + 30);
            }
        }
        occupant.setLocation(floating);
        frame.add(occupant, floating);
        // The bounds are applied from the place after the add, and the frame is shown last.
        frame.setBounds(floating.getFrameBounds());
        frame.setVisible(true);
    }

    /** Takes the occupant out of its place, leaving it open. */
    private void unshow(DTOccupant occupant) {
        DTLocation location = occupant.getLocation();
        if (location == null) {
            return;
        }
        if (occupant instanceof DTClient) {
            // Passing no frame makes every frame that showed this client's bars let them go.
            showClientBars((DTClient) occupant, null);
        }
        if (location.isDocked()) {
            // A docked occupant that is showing has its current screen bounds written into its
            // place before removal, so the place records where it last was; a hidden one keeps its
            // old bounds.
            Rectangle bounds = occupant.getInternalFrame().isShowing()
                    ? new Rectangle(occupant.getInternalFrame().getLocationOnScreen(), occupant.getInternalFrame().getSize())
                    : null;
            if (bounds != null) {
                location.setFrameLocation(bounds.x, bounds.y);
                location.setFrameSize(bounds.width, bounds.height);
            }
            DTClient client = occupant instanceof DTClient ? (DTClient) occupant : null;
            if (client != null && !client.isSingleton() && client.getGroup() != null) {
                client.getGroup().getDocumentContainer().remove(client);
            } else if (fMainFrame != null) {
                fMainFrame.remove(occupant);
            }
            occupant.setLocation(null);
        } else if (location.getContainer() instanceof DTOnTopWindow) {
            ((DTOnTopWindow) location.getContainer()).dispose();
            occupant.setLocation(null);
        } else {
            DTFrame frame = location.getFrame();
            occupant.setLocation(null);
            location.setContainer(null);
            if (frame != null) {
                frame.remove(occupant);
                frame.dispose();
            }
        }
    }

    public void hideClient(DTClient client) {
        unshow(client);
    }

    public void closeClient(DTClient client) {
        closeClient(client, true);
    }

    /** Closes the client; with permitVeto, only if it lets the close go ahead now. */
    boolean closeClient(DTClient client, boolean permitVeto) {
        // With permitVeto, a client that refuses the close stays open, and false is returned.
        if (permitVeto && !client.permitsClose()) {
            return false;
        }
        client.setClosing(true);
        setClientSelected(client, false);
        fireUndockingIfDocked(client, false);
        removeClient(client);
        client.fireClientEvent(new DTClientEvent(client.getComponent(), DTClientEvent.CLOSED, client));
        // Listeners are dropped only after CLOSED fires, so they still hear it, and later
        // registrations for the component start fresh.
        fClientListeners.remove(client.getComponent());
        return true;
    }

    public void toFront(DTOccupant occupant, DTContainer.Scope scope) {
        DTLocation location = occupant.getLocation();
        if (location == null) {
            return;
        }
        if (location.getContainer() != null) {
            // The container orders the occupant within itself; with WINDOW scope the whole window
            // is raised as well.
            location.getContainer().toFront(occupant, scope);
        }
        Window window = SwingUtilities.getWindowAncestor(occupant.getInternalFrame());
        if (scope == DTContainer.Scope.WINDOW && window != null) {
            window.toFront();
        }
    }

    public void setClientSelected(DTClient client, boolean selected) {
        if (selected) {
            // Selecting a client that has no place shows it first, at its last or default place.
            if (client.getLocation() == null) {
                setClientShowing(client, false, null, false);
            }
            fSelectionManager.select(client);
            // A docked document is also raised within its group's container.
            if (!client.isSingleton() && client.getGroup() != null && client.getLocation() != null
                    && client.getLocation().isDocked()) {
                client.getGroup().getDocumentContainer().toFront(client, DTContainer.Scope.CONTAINER);
            }
            // The frame that holds the client shows its bars; a tear-off's are its owner frame's.
            Window window = SwingUtilities.getWindowAncestor(client.getInternalFrame());
            // When the client has neither a DTFrame window nor a location frame, null is passed,
            // and every frame lets its bars go.
            showClientBars(client, window instanceof DTFrame ? (DTFrame) window
                                   : client.getLocation() != null ? client.getLocation().getFrame() : null);
            client.fireClientEvent(new DTClientEvent(client.getComponent(), DTClientEvent.ACTIVATED));
        } else if (client.isSelected()) {
            // Deselecting clears the selection only when this client is the selected one.
            fSelectionManager.clearSelection();
        }
    }

    /** The frame shows the client's menu bar and status bar; any other frame that showed them lets them go. */
    private void showClientBars(DTClient client, DTFrame frame) {
        for (DTFrame other : fFrames) {
            if (other == frame) {
                other.showClientBars(client);
            } else {
                other.updateClientBars(client, true);
            }
        }
    }

    private void fireUndockingIfDocked(DTClient client, boolean undocking) {
        // Fires only when undocking is true and the client is docked now.
        if (undocking && client.getLocation() != null && client.getLocation().isDocked()) {
            client.fireClientEvent(new DTClientEvent(client.getComponent(), DTClientEvent.UNDOCKING));
        }
    }

    public void setClientDocked(DTClient client, boolean docked) {
        boolean isDocked = client.getLocation() != null && client.getLocation().isDocked();
        // Does nothing when the client is already in the requested state, or when it is asked to
        // dock but is not dockable.
        if (docked == isDocked || (docked && !client.isDockable())) {
            return;
        }
        if (docked) {
            // Docking returns the client to its last place if that was docked, else to a new
            // default docked place.
            DTLocation last = client.getLastLocation();
            hideClient(client);
            show(client, last != null && last.isDocked() ? last : new DTLocation());
            setClientSelected(client, true);
            client.fireClientEvent(new DTClientEvent(client.getComponent(), DTClientEvent.DOCKED));
        } else {
            fireUndockingIfDocked(client, true);
            // Undocking reuses the last undocked place, else makes a floating place that is on top
            // when the client asks for that.
            DTLocation undocked = client.getLastUndockedLocation();
            if (undocked == null) {
                DTFloatingLocation floating = new DTFloatingLocation(client.isOnTopWhenUndocked());
                // A tear-off leaves its dock anchored there.
                floating.setAnchored(client.isDockableTearOff());
                undocked = floating;
            }
            hideClient(client);
            show(client, undocked);
            setClientSelected(client, true);
            client.fireClientEvent(new DTClientEvent(client.getComponent(), DTClientEvent.UNDOCKED));
        }
    }

    public void setClientMinimized(DTClient client, boolean minimized, int minimizeType) {
        client.setMinimized(minimized);
        relayout(client);
    }

    public void setClientMaximized(DTClient client, boolean maximized) {
        client.setMaximized(maximized);
        relayout(client);
    }

    private void relayout(DTOccupant occupant) {
        // A frame holding several clients lays out again, and so does a document's group
        // container.
        if (occupant.getLocation() != null && occupant.getLocation().getFrame() instanceof DTMultipleClientFrame) {
            ((DTMultipleClientFrame) occupant.getLocation().getFrame()).relayout();
        }
        if (occupant instanceof DTClient && ((DTClient) occupant).getGroup() != null
                && ((DTClient) occupant).getGroup().hasDocumentContainer()) {
            ((DTClient) occupant).getGroup().getDocumentContainer().relayout();
        }
    }

    /** The client's window fills the screen, or is as it was before. */
    public void setClientFullScreen(DTClient client, boolean fullScreen) {
        Window window = SwingUtilities.getWindowAncestor(client.getInternalFrame());
        // Only a Frame window changes its extended state; the client records the flag either way.
        if (window instanceof Frame) {
            ((Frame) window).setExtendedState(fullScreen ? Frame.MAXIMIZED_BOTH : Frame.NORMAL);
        }
        client.setFullScreen(fullScreen);
    }

    public void setClientLocation(DTClient client, DTLocation location) {
        boolean wasDocked = client.getLocation() != null && client.getLocation().isDocked();
        // UNDOCKING fires before the move only when a docked client goes to a floating place.
        fireUndockingIfDocked(client, !location.isDocked());
        hideClient(client);
        show(client, location);
        // After the move, RELOCATED fires when the docked state did not change, else DOCKED or
        // UNDOCKED by the new place; a floating client moved to a docked place gets DOCKED.
        client.fireClientEvent(new DTClientEvent(client.getComponent(),
                                                 wasDocked == location.isDocked() ? DTClientEvent.RELOCATED
                                                 : location.isDocked() ? DTClientEvent.DOCKED : DTClientEvent.UNDOCKED));
    }

    public void setClientEnabled(DTClient client, boolean enabled) {
        client.setEnabled(enabled);
    }

    // ---- Groups

    /** The group of that name, or null. */
    public DTGroup getGroup(String name) {
        // A null name finds no group and never reaches the map.
        return name == null ? null : fGroups.get(name);
    }

    boolean isGroupDocked(DTGroup group) {
        return group.getLocation() != null && group.getLocation().isDocked();
    }

    public void addGroupAndNotify(DTGroup group) {
        // The group's documents have their container before the group's listeners hear of it.
        group.getDocumentContainer();
        fGroups.put(group.getName(), group);
        fLayoutSaveManager.addGroup(group);
        // The layout file's arrangement for the group's name, if any, is applied before OPENED
        // fires.
        arrange(group, fLayoutArrangements.get(group.getName()));
        group.fireGroupEvent(DTGroupEvent.OPENED);
    }

    public void setGroupShowing(DTGroup group, boolean showing, DTLocation loc, boolean selected) {
        if (!showing) {
            unshow(group);
            return;
        }
        // With no explicit place, a group that is already shown stays put; otherwise it goes to
        // the layout's place, then its last place, then a docked default.
        if (loc == null && group.getLocation() != null) {
            return;
        }
        if (loc == null) {
            loc = placeIn(fLayoutPlaces, group.getName());
        }
        if (loc == null) {
            loc = group.getLastLocation() != null ? group.getLastLocation() : new DTLocation();
        }
        unshow(group);
        show(group, loc);
        // With selected, the first docked document of the group is selected.
        if (selected && !group.getDockedDocuments().isEmpty()) {
            setClientSelected(group.getDockedDocuments().get(0), true);
        }
    }

    public void setGroupDocked(DTGroup group, boolean docked) {
        if (docked == isGroupDocked(group)) {
            return;
        }
        // Undocking reuses the last undocked place, else a floating place that is not on top;
        // docking reuses the last place only if it was docked.
        DTLocation last = docked ? group.getLastLocation() : group.getLastUndockedLocation();
        DTLocation location = docked ? (last != null && last.isDocked() ? last : new DTLocation())
                                     : (last != null ? last : new DTFloatingLocation(false));
        unshow(group);
        show(group, location);
        group.fireGroupEvent(docked ? DTGroupEvent.DOCKED : DTGroupEvent.UNDOCKED);
    }

    public void dockAllInGroup(DTGroup group) {
        for (DTClient client : new ArrayList<DTClient>(fClients.values())) {
            // Only the group's documents are docked; singletons are left where they are.
            if (client.getGroup() == group && !client.isSingleton()) {
                setClientDocked(client, true);
            }
        }
    }

    public void setGroupMinimized(DTGroup group, boolean minimized, int type) {
        group.setMinimized(minimized);
        relayout(group);
    }

    public void setGroupMaximized(DTGroup group, boolean maximized) {
        group.setMaximized(maximized);
        relayout(group);
    }

    public void setGroupLocation(DTGroup group, DTLocation location) {
        unshow(group);
        show(group, location);
        group.fireGroupEvent(DTGroupEvent.RELOCATED);
    }

    public void setGroupEnabled(DTGroup group, boolean enabled) {
        group.setEnabled(enabled);
    }

    /** Closes the group's documents; with permitVeto, a document that stays open keeps the group open. */
    public void closeGroup(DTGroup group, boolean removeFromStructure, boolean permitVeto) {
        boolean vetoed = false;
        // Iterates a copy, because closeClient removes entries from fClients.
        for (DTClient client : new ArrayList<DTClient>(fClients.values())) {
            if (client.getGroup() == group && !client.isSingleton()) {
                // Every document is tried even after a veto, and a single refusal leaves the group
                // shown and registered.
                vetoed |= !closeClient(client, permitVeto);
            }
        }
        if (vetoed) {
            return;
        }
        unshow(group);
        group.fireGroupEvent(DTGroupEvent.CLOSED);
        // Without removeFromStructure, the group stays known by name and can be shown again.
        if (removeFromStructure) {
            fGroups.remove(group.getName());
            fLayoutSaveManager.removeGroup(group);
        }
    }

    public void removeGroup(DTGroup group, boolean removeClients) {
        if (removeClients) {
            // Closes the documents without veto, then removes the group.
            closeGroup(group, true, false);
        } else {
            unshow(group);
            fGroups.remove(group.getName());
            fLayoutSaveManager.removeGroup(group);
        }
    }

    // ---- Documents in a group

    public void setDocumentArrangement(DTGroup group, int arrangement, Dimension windowSize) {
        group.getDocumentContainer().setArrangement(arrangement);
    }

    public void setDocumentTiling(DTGroup group, Object tilingStructure) {
        group.getDocumentContainer().setTiling((DTDocumentContainer.Tiling) tilingStructure);
    }

    public void cascadeDockedDocuments(DTGroup group) {
        group.getDocumentContainer().cascade();
    }

    public void minimizeDockedDocuments(DTGroup group) {
        group.getDocumentContainer().minimizeAll();
    }

    public void setDocumentColumnWidths(DTGroup group, float[] weights) {
        // The weights go into the current tiling, and the container then lays out again to apply
        // them.
        group.getDocumentContainer().getTiling().setColumnWidths(weights);
        group.getDocumentContainer().relayout();
    }

    public void setDocumentRowHeights(DTGroup group, float[] weights) {
        group.getDocumentContainer().getTiling().setRowHeights(weights);
        group.getDocumentContainer().relayout();
    }

    public void setDocumentColumnSpan(DTGroup group, int column, int spanStart, int spanLength) {
        group.getDocumentContainer().getTiling().setColumnSpan(column, spanStart, spanLength);
        group.getDocumentContainer().relayout();
    }

    public void setDocumentRowSpan(DTGroup group, int row, int spanStart, int spanLength) {
        group.getDocumentContainer().getTiling().setRowSpan(row, spanStart, spanLength);
        group.getDocumentContainer().relayout();
    }

    public void setDocumentBarPosition(DTGroup group, int position) {
        group.getDocumentContainer().setBarPosition(position);
    }

    public void setShrinkTabsToFit(DTGroup group, boolean shrinkDocTabs) {
        group.getDocumentContainer().setShrinkTabsToFit(shrinkDocTabs);
    }

    // ---- Layouts

    LayoutSavePolicy getLayoutSavePolicy() {
        return fLayoutSavePolicy;
    }

    public void setLayoutSavePolicy(LayoutSavePolicy policy) {
        fLayoutSavePolicy = policy;
    }

    DTLayoutLibrary getLayoutLibrary() {
        return fLayoutLibrary;
    }

    boolean isLayoutLocked() {
        return fLayoutLocked;
    }

    /** While the layout is locked, the layout tools offer no other layout. */
    public void setLayoutLocked(boolean locked) {
        fLayoutLocked = locked;
        DTLayoutToolSetFactory.setLayoutDropDownsEnabled(!locked);
    }

    /** The tool sets of the desktop's toolstrip. */
    TSRegistry getToolstripRegistry() {
        return fToolstripRegistry;
    }

    /** Makes the "View" tabs of the document groups. */
    public DefaultViewTabFactory getDefaultViewTabFactory() {
        if (fDefaultViewTabFactory == null) {
            fDefaultViewTabFactory = new DefaultViewTabFactory(this);
        }
        return fDefaultViewTabFactory;
    }

    /** The desktop's layout file; when it does not exist yet, null unless evenIfMissing. */
    File getInitFile(boolean evenIfMissing) {
        File file = new File(Prefs.getPropertyDirectory(fName + "Layout.xml"));
        // With evenIfMissing, the path is returned for writing even before the file exists.
        return file.exists() || evenIfMissing ? file : null;
    }

    /**
     * Writes where each open client and group is: to the layout file, or, given a name, as the
     * user layout of that name.
     */
    void saveLayout(String name) {
        try {
            // A null name writes the layout file. Any failure, whether in writing or in XML, is
            // logged, and nothing is thrown.
            if (name == null) {
                try (Writer writer = new FileWriter(getInitFile(true))) {
                    writeLayout(writer);
                }
            } else {
                StringWriter writer = new StringWriter();
                writeLayout(writer);
                fLayoutLibrary.addUserLayout(name, writer.toString());
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /** Moves the open clients and groups to where the layout of that index puts them. */
    public void restoreLayoutByIndex(int layoutIndex) {
        // Reads into fresh maps, so a parse failure leaves the current places as they were.
        Map<String, DTLocation> places = new HashMap<String, DTLocation>();
        Map<String, SimpleElement> arrangements = new HashMap<String, SimpleElement>();
        try {
            readLayout(new StringReader(fLayoutLibrary.getLayoutXML(layoutIndex)), places, arrangements);
        } catch (IOException e) {
            Log.logException(e);
            return;
        }
        // Saving is off and the restoring flag is on while things move, and finally resets both
        // even when a move throws.
        fRestoringLayout = true;
        fLayoutSaveManager.setSaveEnabled(false);
        try {
            for (DTGroup group : new ArrayList<DTGroup>(fGroups.values())) {
                DTLocation place = placeIn(places, group.getName());
                // Only occupants that are showing move. One without a place in the layout stays
                // put, unless the layout docks all the others.
                if (place != null && group.getLocation() != null) {
                    setGroupLocation(group, place);
                }
                // The arrangement is applied to every group, shown or not.
                arrange(group, arrangements.get(group.getName()));
            }
            for (DTClient client : new ArrayList<DTClient>(fClients.values())) {
                DTLocation place = placeIn(places, client.getName());
                if (place != null && client.getLocation() != null) {
                    setClientLocation(client, place);
                }
            }
        } finally {
            fRestoringLayout = false;
            fLayoutSaveManager.setSaveEnabled(true);
        }
        // The new layout's places then govern clients and groups added later.
        fLayoutPlaces.clear();
        fLayoutPlaces.putAll(places);
        fLayoutArrangements.clear();
        fLayoutArrangements.putAll(arrangements);
    }

    private void writeLayout(Writer writer) throws Exception {
        // The root DesktopLayout holds a Frame element, then Group elements, then Client elements,
        // each written only for an occupant that has a place.
        Document document = XMLUtils.createDocument("DesktopLayout");
        Element root = document.getDocumentElement();
        if (fMainFrame != null) {
            root.appendChild(placeElement(document, "Frame", fName, fMainFrame.getFrameLocation(), null));
        }
        for (DTGroup group : fGroups.values()) {
            if (group.getLocation() != null) {
                Element element = occupantElement(document, "Group", group);
                DTDocumentContainer container = group.getDocumentContainer();
                // Group elements also carry the arrangement, the bar position and a Tiling child,
                // which arrange reads back.
                element.setAttribute("Arrangement", Integer.toString(container.getArrangement()));
                element.setAttribute("BarPosition", Integer.toString(container.getBarPosition()));
                element.appendChild(DTDocumentContainer.tilingToXML(container.getTiling(), document));
                root.appendChild(element);
            }
        }
        for (DTClient client : fClients.values()) {
            if (client.getLocation() != null) {
                root.appendChild(occupantElement(document, "Client", client));
            }
        }
        XMLUtils.serializeXML(document, writer, "utf-8");
    }

    /** The occupant's place; one docked in the main frame says where it comes among those docked there. */
    private Element occupantElement(Document document, String tag, DTOccupant occupant) {
        Element element = placeElement(document, tag, occupant.getName(), occupant.getLocation(),
                                       occupant.getInternalFrame());
        // Order is the occupant's index among the main frame's docked occupants; one that is not
        // docked there gets no Order attribute.
        int order = fMainFrame == null ? -1 : fMainFrame.getDocked().indexOf(occupant);
        if (order >= 0) {
            element.setAttribute("Order", Integer.toString(order));
        }
        return element;
    }

    /** Arranges the group's documents, and puts their bar, as the group's element of a layout says. */
    private static void arrange(DTGroup group, SimpleElement element) {
        // A missing element, or one without Arrangement, leaves the container as it is; otherwise
        // the tiling is set before the arrangement.
        if (element == null || element.getAttribute("Arrangement") == null) {
            return;
        }
        DTDocumentContainer container = group.getDocumentContainer();
        SimpleNodeList tiling = element.getChildrenByTagName("Tiling");
        if (tiling.getLength() > 0) {
            container.setTiling((DTDocumentContainer.Tiling) DTDocumentContainer.tilingFromXML(tiling.item(0)));
        }
        container.setArrangement(Integer.parseInt(element.getAttribute("Arrangement")));
        container.setBarPosition(Integer.parseInt(element.getAttribute("BarPosition")));
    }

    /** A place: docked or floating; a floating place's bounds as parts of the screen. */
    private static Element placeElement(Document document, String tag, String name, DTLocation location,
                                        Component shown) {
        Element element = document.createElement(tag);
        element.setAttribute("Name", name);
        element.setAttribute("Docked", Boolean.toString(location.isDocked()));
        Rectangle bounds = location.isSizeInitialized() ? location.getFrameBounds() : null;
        // Floating bounds are stored relative to the screen: on a 1920 by 1080 screen at (0,0), a
        // window at x 480 with width 960 gives X 0.25 and Width 0.5.
        if (!location.isDocked() && bounds != null) {
            Rectangle screen = com.mathworks.mwswing.WindowUtils.getScreenBounds();
            element.setAttribute("X", Float.toString((float) (bounds.x - screen.x) / screen.width));
            element.setAttribute("Y", Float.toString((float) (bounds.y - screen.y) / screen.height));
            element.setAttribute("Width", Float.toString((float) bounds.width / screen.width));
            element.setAttribute("Height", Float.toString((float) bounds.height / screen.height));
        } else if (tag.equals("Frame") && bounds != null) {
            element.setAttribute("Bounds", bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
        }
        return element;
    }

    /** The place of the name in the layout: its own, else docked if the layout docks all the others. */
    private static DTLocation placeIn(Map<String, DTLocation> places, String name) {
        DTLocation place = places.get(name);
        // A name the layout does not list gets a new docked place when the layout has the DOCK_ALL
        // key, else null.
        return place == null && places.containsKey(DOCK_ALL) ? new DTLocation() : place;
    }

    private static void readLayout(Reader reader, Map<String, DTLocation> places,
                                   Map<String, SimpleElement> arrangements) throws IOException {
        SimpleElement root = new SimpleDOMParser().parse(reader);
        // Default="Docked" on the root is recorded as the DOCK_ALL key with a null value, which
        // placeIn tests with containsKey.
        if ("Docked".equals(root.getAttribute("Default"))) {
            places.put(DOCK_ALL, null);
        }
        for (String tag : new String[]{"Frame", "Group", "Client"}) {
            SimpleNodeList list = root.getChildrenByTagName(tag);
            for (int i = 0; i < list.getLength(); i++) {
                SimpleElement element = list.item(i);
                DTLocation location;
                // Docked elements read absolute Bounds; floating ones read screen fractions, which
                // are set only when Width is present.
                if (Boolean.parseBoolean(element.getAttribute("Docked"))) {
                    location = new DTLocation();
                    if (element.getAttribute("Bounds") != null) {
                        String[] b = element.getAttribute("Bounds").split(",");
                        location.setFrameLocation(Integer.parseInt(b[0]), Integer.parseInt(b[1]));
                        location.setFrameSize(Integer.parseInt(b[2]), Integer.parseInt(b[3]));
                    }
                } else {
                    DTFloatingLocation floating = new DTFloatingLocation(false);
                    if (element.getAttribute("Width") != null) {
                        floating.setNormalizedBounds(Float.parseFloat(element.getAttribute("X")),
                                                     Float.parseFloat(element.getAttribute("Y")),
                                                     Float.parseFloat(element.getAttribute("Width")),
                                                     Float.parseFloat(element.getAttribute("Height")));
                    }
                    location = floating;
                }
                if (element.getAttribute("Order") != null) {
                    location.setOrder(Integer.parseInt(element.getAttribute("Order")));
                }
                // A later element with the same name, even under another tag, replaces the earlier
                // place.
                places.put(element.getAttribute("Name"), location);
                if (tag.equals("Group")) {
                    arrangements.put(element.getAttribute("Name"), element);
                }
            }
        }
    }

    /**
     * Closes every client and group and the desktop's frames; with the UPON_CLOSE policy the layout
     * is saved first.
     */
    public void close() {
        // The layout is saved before anything closes, while every place is still known.
        if (fLayoutSavePolicy == LayoutSavePolicy.UPON_CLOSE) {
            saveLayout(null);
        }
        // isClosing reports true from here on, through the closes below.
        fClosing = true;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", fFocusListener);
        // Saving is switched off, so the closes below are not written as layout changes.
        fLayoutSaveManager.setSaveEnabled(false);
        // Clients close without veto, then groups, then every frame, each loop over a copy of its
        // collection.
        for (DTClient client : new ArrayList<DTClient>(fClients.values())) {
            closeClient(client, false);
        }
        for (DTGroup group : new ArrayList<DTGroup>(fGroups.values())) {
            closeGroup(group, true, false);
        }
        for (DTFrame frame : new ArrayList<DTFrame>(fFrames)) {
            frame.dispose();
        }
        fMainFrame = null;
    }
}
