/*
 * Holds a group of documents: its name, properties read from an optional provider, the live list
 * of its docked documents, and parts built only when first asked for (document container, internal
 * frame, menu actions). Flag properties count as true unless the provider says otherwise, and the
 * title falls back to the name. Docking, showing and closing go through the desktop. Once
 * alphabetizing is on, the docked list is sorted right away and again on each later call to
 * alphabetize.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;

/**
 * A group of documents, such as those of one editor. Its docked documents share its document
 * container, which the group's internal frame shows, docked in the main frame or in a frame of its
 * own. Its properties come from its property provider, else from its name.
 */
public class DTGroup extends DTOccupant {
    private final String fName;
    private final DTGroupPropertyProvider fPropertyProvider;
    private final DTNotifyingList<DTClient> fDockedDocuments = new DTNotifyingList<DTClient>();
    private final List<DTGroupListener> fListeners = new ArrayList<DTGroupListener>();
    private DTDocumentContainer fDocumentContainer;
    private DTGroupFrame fFrame;
    private Object fToolBarState;
    private boolean fAlphabetize;
    private MJAbstractAction fAlphabetizeAction;
    private MJAbstractAction fCloseAction;
    private MJAbstractAction fCloseDockedAction;
    private MJAbstractAction fSelectAction;

    /** A group known by its name alone, which is also its title. */
    DTGroup(Desktop desktop, String name) {
        super(desktop);
        fName = name;
        fPropertyProvider = null;
    }

    DTGroup(Desktop desktop, DTGroupPropertyProvider provider) {
        super(desktop);
        // The name is the provider's NAME property cast to String, so a provider that returns
        // another type fails here with a ClassCastException.
        fName = (String) provider.getGroupProperty(DTGroupProperty.NAME);
        fPropertyProvider = provider;
    }

    DTGroupPropertyProvider getPropertyProvider() {
        return fPropertyProvider;
    }

    private Object getProperty(DTGroupProperty property) {
        // With the name-only constructor there is no provider, so every property reads as null and
        // the defaults below apply.
        return fPropertyProvider == null ? null : fPropertyProvider.getGroupProperty(property);
    }

    private boolean getFlag(DTGroupProperty property) {
        Object value = getProperty(property);
        // Only a Boolean false turns a flag off; null or any non-Boolean value counts as true. For
        // example, a group with no provider permits user float, document bar hiding, reordering
        // and tool bar rearrangement.
        return !(value instanceof Boolean) || (Boolean) value;
    }

    public String getName() {
        return fName;
    }

    public String getTitle() {
        Object title = getProperty(DTGroupProperty.TITLE);
        // A null TITLE falls back to the name; a non-String TITLE would throw a ClassCastException
        // on the cast.
        return title != null ? (String) title : fName;
    }

    Icon getSmallIcon() {
        return (Icon) getProperty(DTGroupProperty.SMALL_ICON);
    }

    boolean permitUserFloat() {
        return getFlag(DTGroupProperty.PERMIT_USER_FLOAT);
    }

    boolean permitDocumentBarHide() {
        return getFlag(DTGroupProperty.PERMIT_DOCUMENT_BAR_HIDE);
    }

    boolean permitUserDocumentBarReordering() {
        return getFlag(DTGroupProperty.PERMIT_USER_DOCUMENT_BAR_REORDERING);
    }

    boolean allowToolBarRearrangement() {
        return getFlag(DTGroupProperty.ALLOW_TOOL_BAR_REARRANGEMENT);
    }

    /** The documents docked in the group, in the order of its document bar. */
    DTNotifyingList<DTClient> getDockedDocuments() {
        return fDockedDocuments;
    }

    boolean hasDocumentContainer() {
        return fDocumentContainer != null;
    }

    DTDocumentContainer getDocumentContainer() {
        // Built on first request and then kept, so hasDocumentContainer can tell whether one
        // exists without creating it.
        if (fDocumentContainer == null) {
            fDocumentContainer = new DTDocumentContainer(this);
        }
        return fDocumentContainer;
    }

    DTInternalFrame getInternalFrame() {
        // Built lazily like the document container; the same internal frame is returned on every
        // call after that.
        if (fFrame == null) {
            fFrame = new DTGroupFrame(this);
        }
        return fFrame;
    }

    /** The frame that holds the group, or null while it is not showing. */
    DTFrame getContainingFrame() {
        // The location is null while the group is not showing, which makes the result null too.
        return getLocation() == null ? null : getLocation().getFrame();
    }

    JMenu getContextMenu() {
        return null;
    }

    boolean isDockable() {
        return true;
    }

    boolean permitUserUndock() {
        return permitUserFloat();
    }

    void setDocked(boolean docked) {
        // The desktop makes the change, so any bookkeeping it keeps for the group stays in step.
        getDesktop().setGroupDocked(this, docked);
    }

    /** The state of the tool bars that the group's documents share. */
    Object getToolBarState() {
        return fToolBarState;
    }

    void setToolBarState(Object state) {
        fToolBarState = state;
    }

    public void addListener(DTGroupListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(DTGroupListener listener) {
        fListeners.remove(listener);
    }

    void fireGroupEvent(int type) {
        DTGroupEvent event = new DTGroupEvent(this, type);
        // Dispatches over a copy, so a listener can add or remove listeners during the event
        // without disturbing the loop.
        for (DTGroupListener listener : new ArrayList<DTGroupListener>(fListeners)) {
            event.dispatch(listener);
        }
    }

    /** While on, the docked documents stay in the order of their titles. */
    void setAlphabetizeDocuments(boolean alphabetize) {
        fAlphabetize = alphabetize;
        // Keeps the action's check mark matching the flag, whether the change came from the menu
        // or from code.
        getAlphabetizeAction().setSelected(alphabetize);
        if (alphabetize) {
            alphabetize();
        }
    }

    void alphabetize() {
        // Does nothing while alphabetizing is off, so callers can call it after any change to the
        // documents.
        if (fAlphabetize) {
            fDockedDocuments.reorder(new Comparator<DTClient>() {
                public int compare(DTClient a, DTClient b) {
                    // String.valueOf turns a null short title into the text "null" instead of
                    // throwing. Case is ignored, so "beta" sorts before "Gamma".
                    return String.valueOf(a.getShortTitle()).compareToIgnoreCase(String.valueOf(b.getShortTitle()));
                }
            });
        }
    }

    MJAbstractAction getAlphabetizeAction() {
        if (fAlphabetizeAction == null) {
            fAlphabetizeAction = new MJAbstractAction(getDesktop().getString("action.Alphabetize")) {
                public void actionPerformed(ActionEvent e) {
                    // Toggles through the setter, so the check mark and the order change together.
                    setAlphabetizeDocuments(!fAlphabetize);
                }
            };
            // Starts out checked to match the current flag.
            fAlphabetizeAction.setSelected(fAlphabetize);
        }
        return fAlphabetizeAction;
    }

    /** Closes the group with all its documents. */
    MJAbstractAction getCloseAction() {
        if (fCloseAction == null) {
            fCloseAction = new MJAbstractAction(getDesktop().getString("action.Close")) {
                public void actionPerformed(ActionEvent e) {
                    getDesktop().closeGroup(DTGroup.this, false, true);
                }
            };
            // The component name joins "Close" and the group's name, e.g. "CloseEditor" for a
            // group named Editor.
            fCloseAction.putValue("ComponentName", "Close" + fName);
            fCloseAction.setTip(getDesktop().getString("tooltip.Close"));
        }
        return fCloseAction;
    }

    /** Closes the group's docked documents. */
    MJAbstractAction getCloseDockedAction() {
        if (fCloseDockedAction == null) {
            fCloseDockedAction = new MJAbstractAction(getDesktop().getString("action.CloseDocked")) {
                public void actionPerformed(ActionEvent e) {
                    // Loops over a copy, so the loop keeps working if closing a client changes the
                    // docked list.
                    for (DTClient client : new ArrayList<DTClient>(fDockedDocuments)) {
                        getDesktop().closeClient(client);
                    }
                }
            };
            fCloseDockedAction.setTip(getDesktop().getString("tooltip.CloseDocked"));
        }
        return fCloseDockedAction;
    }

    /** Shows the group and selects its first docked document. */
    MJAbstractAction getSelectAction() {
        if (fSelectAction == null) {
            // The label is the title at the time the action is first built; a later change of
            // title does not update it.
            fSelectAction = new MJAbstractAction(getTitle()) {
                public void actionPerformed(ActionEvent e) {
                    getDesktop().setGroupShowing(DTGroup.this, true, null, true);
                    // Fired after the desktop has been asked to show the group.
                    fireGroupEvent(DTGroupEvent.ACTIVATED);
                }
            };
        }
        return fSelectAction;
    }
}
