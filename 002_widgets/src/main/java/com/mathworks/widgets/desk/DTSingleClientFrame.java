/*
 * Shows one occupant's internal frame filling the content pane, with its title bar hidden and, for
 * a client frame, its undocked controls shown, and titles the window after the occupant. A
 * property listener keeps the window title in step with the occupant's title. add and remove pair
 * up: remove undoes the changes of add only for the occupant currently held. Closing the window
 * closes the occupant and activating it selects the occupant, but only for a DTClient. While the
 * frame is showing, its moves and resizes go into the occupant's location.
 */
package com.mathworks.widgets.desk;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The frame of one undocked client: it shows the client's internal frame, with its controls for an
 * undocked client, its title, menu bar and status bar, follows the client's place as the frame
 * moves, and closing it closes the client.
 */
public class DTSingleClientFrame extends DTFrame {
    private DTOccupant fOccupant;
    /**
     * Reacts only to the change named by DTProperty.TITLE; it is attached in add and detached in
     * remove, so fOccupant is the occupant that fired it.
     */
    private final PropertyChangeListener fTitleListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (DTProperty.TITLE.toString().equals(evt.getPropertyName())) {
                setTitle(fOccupant.getTitle());
            }
        }
    };

    public DTSingleClientFrame(Desktop desktop, String name) {
        super(desktop, name);
        // Both handlers act only when the occupant is a DTClient; for any other occupant, closing
        // or activating the window does nothing here.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (fOccupant instanceof DTClient) {
                    getDesktop().closeClient((DTClient) fOccupant);
                }
            }

            public void windowActivated(WindowEvent e) {
                if (fOccupant instanceof DTClient) {
                    getDesktop().setClientSelected((DTClient) fOccupant, true);
                }
            }
        });
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                placeChanged(DTClientEvent.RELOCATED);
            }

            public void componentResized(ComponentEvent e) {
                placeChanged(DTClientEvent.RESIZED);
            }
        });
    }

    /**
     * Skipped when there is no occupant, the occupant has no location, or the frame is not
     * showing. A client also fires a DTClientEvent for its component with the RELOCATED or RESIZED
     * type.
     */
    private void placeChanged(int type) {
        if (fOccupant != null && fOccupant.getLocation() != null && isShowing()) {
            fOccupant.getLocation().setFrameLocation(getX(), getY());
            fOccupant.getLocation().setFrameSize(getWidth(), getHeight());
            if (fOccupant instanceof DTClient) {
                ((DTClient) fOccupant).fireClientEvent(new DTClientEvent(((DTClient) fOccupant).getComponent(), type));
            }
        }
    }

    public void add(DTOccupant occupant, DTLocation location) {
        fOccupant = occupant;
        // Detaches the internal frame from any old parent before it goes into this content pane.
        occupant.prepareToShow();
        DTInternalFrame internalFrame = occupant.getInternalFrame();
        // The window's own title shows the occupant's title, so the internal title bar is hidden.
        internalFrame.setTitleBarVisible(false);
        if (internalFrame instanceof DTClientFrame) {
            ((DTClientFrame) internalFrame).showUndockedControls();
        }
        getContentPane().add(internalFrame, BorderLayout.CENTER);
        setTitle(occupant.getTitle());
        occupant.addPropertyListener(fTitleListener);
        if (occupant instanceof DTClient) {
            showClientBars((DTClient) occupant);
        }
    }

    public void remove(DTOccupant occupant) {
        // Any occupant other than the one held is ignored.
        if (occupant == fOccupant) {
            occupant.removePropertyListener(fTitleListener);
            getContentPane().remove(occupant.getInternalFrame());
            if (occupant.getInternalFrame() instanceof DTClientFrame) {
                ((DTClientFrame) occupant.getInternalFrame()).hideUndockedControls();
            }
            // The title bar comes back so it shows in whatever container takes the internal frame
            // next.
            occupant.getInternalFrame().setTitleBarVisible(true);
            fOccupant = null;
        }
    }

    /**
     * With a single occupant there is nothing to step to, so both directions return null whatever
     * cycle is.
     */
    public DTSelectable getNext(DTSelectable selectable, boolean cycle) {
        return null;
    }

    public DTSelectable getPrevious(DTSelectable selectable, boolean cycle) {
        return null;
    }

    /**
     * Swaps the centre component, and validate lays the new one out at once.
     */
    public void replaceChild(Component oldChild, Component newChild) {
        getContentPane().remove(oldChild);
        getContentPane().add(newChild, BorderLayout.CENTER);
        validate();
    }

    /**
     * Brings the window forward for any occupant and any scope.
     */
    public void toFront(DTOccupant occupant, Scope scope) {
        toFront();
    }
}
