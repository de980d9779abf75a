package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JMenu;

/**
 * What occupies a place in the desktop: a client or a document group. It knows its place, the one
 * it had before and the last floating one, whether it is selected, and its property listeners,
 * which hear its property changes and "Occupant Selected".
 */
public abstract class DTOccupant implements DTSelectable {
    static final String SELECTED_PROPERTY = "Occupant Selected";

    private final Desktop fDesktop;
    private final PropertyChangeSupport fPropertySupport = new PropertyChangeSupport(this);
    private DTLocation fLocation;
    private DTLocation fLastLocation;
    private DTLocation fLastUndockedLocation;
    private boolean fSelected;
    private boolean fClosing;
    private boolean fEnabled = true;
    private boolean fMinimized;
    private boolean fMaximized;
    private MJAbstractAction fDockAction;
    private MJAbstractAction fUndockAction;

    DTOccupant(Desktop desktop) {
        fDesktop = desktop;
    }

    public Desktop getDesktop() {
        return fDesktop;
    }

    public abstract String getName();

    public abstract String getTitle();

    public String getShortTitle() {
        return getTitle();
    }

    /** The internal frame that shows this occupant with its title bar. */
    abstract DTInternalFrame getInternalFrame();

    /** Makes the internal frame ready to be put in a new container. */
    void prepareToShow() {
        DTInternalFrame frame = getInternalFrame();
        if (frame.getParent() != null) {
            frame.getParent().remove(frame);
        }
    }

    abstract JMenu getContextMenu();

    abstract boolean isDockable();

    abstract boolean permitUserUndock();

    /** Docks or undocks this occupant through the desktop. */
    abstract void setDocked(boolean docked);

    public DTLocation getLocation() {
        return fLocation;
    }

    /** Moving to a new place keeps the old one as the last, and a floating one as the last undocked. */
    void setLocation(DTLocation location) {
        if (fLocation != null && fLocation != location) {
            fLastLocation = fLocation;
            if (!fLocation.isDocked()) {
                fLastUndockedLocation = fLocation;
            }
        }
        fLocation = location;
    }

    DTLocation getLastLocation() {
        return fLastLocation;
    }

    DTLocation getLastUndockedLocation() {
        return fLastUndockedLocation;
    }

    public boolean isSelected() {
        return fSelected;
    }

    public void setSelected(boolean selected) {
        if (selected != fSelected) {
            fSelected = selected;
            if (selected && fDesktop.getSelectionManager().getSelected() != this) {
                fDesktop.getSelectionManager().select(this);
            }
            firePropertyChange(SELECTED_PROPERTY, !selected, selected);
        }
    }

    boolean isClosing() {
        return fClosing;
    }

    void setClosing(boolean closing) {
        fClosing = closing;
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    void setEnabled(boolean enabled) {
        fEnabled = enabled;
        getInternalFrame().setEnabled(enabled);
    }

    boolean isMinimized() {
        return fMinimized;
    }

    void setMinimized(boolean minimized) {
        fMinimized = minimized;
    }

    boolean isMaximized() {
        return fMaximized;
    }

    void setMaximized(boolean maximized) {
        fMaximized = maximized;
    }

    void requestFocus() {
        getInternalFrame().requestFocusInWindow();
    }

    MJAbstractAction getDockAction() {
        if (fDockAction == null) {
            fDockAction = new MJAbstractAction(fDesktop.getString("action.Dock")) {
                public void actionPerformed(ActionEvent e) {
                    setDocked(true);
                }
            };
            fDockAction.putValue("ComponentName", "Dock" + getName());
            fDockAction.setTip(fDesktop.getString("tooltip.Dock"));
        }
        return fDockAction;
    }

    /** Undocks the occupant if the user may. */
    MJAbstractAction getUndockAction() {
        if (fUndockAction == null) {
            fUndockAction = new MJAbstractAction(fDesktop.getString("action.Undock")) {
                public void actionPerformed(ActionEvent e) {
                    if (permitUserUndock()) {
                        setDocked(false);
                    }
                }
            };
            fUndockAction.putValue("ComponentName", "Undock" + getName());
            fUndockAction.setTip(fDesktop.getString("tooltip.Undock"));
        }
        return fUndockAction;
    }

    public void addPropertyListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    void firePropertyChange(String name, Object oldValue, Object newValue) {
        fPropertySupport.firePropertyChange(name, oldValue, newValue);
    }
}
