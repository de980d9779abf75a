package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * The frame an occupant shows in wherever it is: a title bar (with its dock, minimize, maximize
 * and close buttons), then the content pane, which holds the tool bars above the occupant's
 * component. Clicking the title bar selects the occupant; the title bar looks active while it is
 * selected.
 */
abstract class DTInternalFrame extends MJPanel implements DTContainer, PropertyChangeListener {
    protected DTTitleBar fTitleBar;
    protected final MJPanel fContentPane = new MJPanel(new BorderLayout());
    protected final DTToolBarContainer fToolBarContainer = new DTToolBarContainer();
    protected JComponent fControlPalette;
    private final MJPanel fHeader = new MJPanel(new BorderLayout());
    private boolean fTitleBarVisible = true;
    private boolean fMinimizeAllowed = true;
    private boolean fMaximizeAllowed = true;
    private boolean fBorderVisible;
    private boolean fDocumentBorder;

    DTInternalFrame() {
        super(new BorderLayout());
        add(fHeader, BorderLayout.NORTH);
        add(fContentPane, BorderLayout.CENTER);
        fContentPane.add(fToolBarContainer, BorderLayout.NORTH);
    }

    public abstract DTOccupant getOccupant();

    /** The client whose tool bars and menus the frame shows. */
    abstract DTClient getTopClient();

    @Override
    public void addNotify() {
        super.addNotify();
        if (fTitleBarVisible) {
            getTitleBar();
        }
    }

    /** The title bar, made when first needed. */
    DTTitleBar getTitleBar() {
        if (fTitleBar == null) {
            fTitleBar = createTitleBar();
            configureTitleBar(fTitleBar);
            fTitleBar.setVisible(fTitleBarVisible);
            fHeader.add(fTitleBar, BorderLayout.CENTER);
        }
        return fTitleBar;
    }

    protected abstract DTTitleBar createTitleBar();

    /**
     * Clicking the title bar selects the occupant, and gives a client the focus; it shows whether the
     * occupant is selected.
     */
    protected void configureTitleBar(DTTitleBar titleBar) {
        titleBar.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                DTOccupant occupant = getOccupant();
                if (occupant instanceof DTClient) {
                    occupant.getDesktop().setClientSelected((DTClient) occupant, true);
                    occupant.requestFocus();
                } else if (occupant != null) {
                    occupant.setSelected(true);
                }
            }
        });
        titleBar.setActive(getOccupant() != null && getOccupant().isSelected());
    }

    void setTitleBarVisible(boolean visible) {
        fTitleBarVisible = visible;
        if (visible || fTitleBar != null) {
            getTitleBar().setVisible(visible);
        }
    }

    void setTitleBarMinimizeAllowed(boolean allowed) {
        fMinimizeAllowed = allowed;
        if (fTitleBar != null) {
            fTitleBar.setMinimizeAction(getTitleBarMinimizeAction());
        }
    }

    void setTitleBarMaximizeAllowed(boolean allowed) {
        fMaximizeAllowed = allowed;
        if (fTitleBar != null) {
            fTitleBar.setMaximizeAction(getTitleBarMaximizeAction());
        }
    }

    protected Action getTitleBarUndockAction() {
        DTOccupant occupant = getOccupant();
        return occupant.permitUserUndock() ? occupant.getUndockAction() : null;
    }

    protected Action getTitleBarCloseAction() {
        DTOccupant occupant = getOccupant();
        if (occupant instanceof DTClient) {
            return ((DTClient) occupant).permitUserClose() ? ((DTClient) occupant).getCloseAction() : null;
        }
        return ((DTGroup) occupant).getCloseAction();
    }

    protected Action getTitleBarMinimizeAction() {
        DTOccupant occupant = getOccupant();
        return fMinimizeAllowed && occupant instanceof DTClient && ((DTClient) occupant).permitUserMinimize()
               ? ((DTClient) occupant).getMinimizeAction() : null;
    }

    protected Action getTitleBarMaximizeAction() {
        DTOccupant occupant = getOccupant();
        return fMaximizeAllowed && occupant instanceof DTClient && ((DTClient) occupant).permitUserMaximize()
               ? ((DTClient) occupant).getMaximizeAction() : null;
    }

    /** A document's frame has a thin border, any other a wider one to resize it by. */
    void setBorderType(boolean document) {
        fDocumentBorder = document;
        updateBorder();
    }

    void setBorderVisible(boolean visible) {
        fBorderVisible = visible;
        updateBorder();
    }

    private void updateBorder() {
        Color color = UIManager.getColor("controlShadow");
        setBorder(!fBorderVisible ? null
                  : BorderFactory.createMatteBorder(fDocumentBorder ? 1 : 3, fDocumentBorder ? 1 : 3,
                                                    fDocumentBorder ? 1 : 3, fDocumentBorder ? 1 : 3,
                                                    color != null ? color : Color.GRAY));
    }

    boolean hasToolBar() {
        return fToolBarContainer.getToolBarCount() > 0;
    }

    void addToolBar(JToolBar toolBar, String key, String label) {
        fToolBarContainer.addToolBar(toolBar, key, label);
    }

    /**
     * Takes the tool bars out, keeping which were hidden: a document's group keeps that for all
     * its documents, any other client for itself.
     */
    void removeToolBars() {
        DTClient client = getTopClient();
        if (client != null) {
            Object state = fToolBarContainer.getState();
            if (!client.isSingleton() && client.getGroup() != null) {
                client.getGroup().setToolBarState(state);
            } else {
                client.setToolBarState(state);
            }
        }
        fToolBarContainer.removeToolBars();
    }

    /** Controls that float at the frame's top right, such as the dock button of an undocked client. */
    void addControlPalette(JComponent palette) {
        removeControlPalette();
        fControlPalette = palette;
        fHeader.add(palette, BorderLayout.EAST);
        revalidate();
    }

    void removeControlPalette() {
        if (fControlPalette != null) {
            fHeader.remove(fControlPalette);
            fControlPalette = null;
            revalidate();
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (DTOccupant.SELECTED_PROPERTY.equals(evt.getPropertyName()) && fTitleBar != null) {
            fTitleBar.setActive(Boolean.TRUE.equals(evt.getNewValue()));
        }
    }

    public void replaceChild(Component oldChild, Component newChild) {
    }
}
