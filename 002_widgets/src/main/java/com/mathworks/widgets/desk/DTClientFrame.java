/*
 * Hosts a single DTClient inside an internal frame and keeps the frame in step with that client.
 * The constructor calls add, which stores the client, installs its toolbars, puts its component in
 * the centre of the content pane and registers the frame as the client's property listener. Key
 * bindings, title bar actions and the controls shown while undocked are chosen from the client's
 * flags (singleton, dockable tear-off, group membership, main frame presence). borrowToolBars and
 * returnToolBars lend the toolbars out and take them back. propertyChange relays title, short
 * title, trimmer, toggle and toolbar changes, and skips toolbar rebuilds while the toolbars are
 * lent out.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

class DTClientFrame extends DTInternalFrame {
    private DTClient fClient;
    private boolean fToolBarHasBeenBorrowed;
    private static final String CLOSE_ACTION = "close-document";

    DTClientFrame(DTClient client) {
        setName(client.getComponentName() + "InternalFrame");
        this.fToolBarContainer.setOfferToggles(client.offerToolBarToggles());
        if (!client.isSingleton() && client.getGroup() != null) {
            this.fToolBarContainer.setAllowRearrangement(client.getGroup().allowToolBarRearrangement());
        }
        // add must run before setKeyBindings and setBorderType's neighbours read fClient, because
        // add is what assigns fClient; with the order swapped setKeyBindings would dereference a
        // null field.
        this.add(client, null);
        this.setKeyBindings();
        this.setBorderType(!client.isSingleton());
        this.setBorderVisible(true);
    }

    private void setKeyBindings() {
      if (this.fClient.getDesktop().useToolstrip()) {
         this.setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, DTKeyBindings.getInstance().getInputMap());
         ActionMap actionMap = this.getActionMap();
         if (this.fClient.isSingleton()) {
            actionMap.put("dock", this.fClient.getDockAction());
            actionMap.put("undock", this.fClient.getUndockAction());
            actionMap.put("maximize", this.fClient.getMaximizeAction());
            actionMap.put("minimize", this.fClient.getMinimizeAction());
         } else if(this.fClient.permitUserFullScreen()) {
            actionMap.put("toggle-full-screen", this.fClient.getFullScreenAction());
         }

         if (this.fClient.isDockableTearOff()) {
            // For a dockable tear-off, close-item closes the client when it is docked and
            // otherwise runs the anchor action; a null location is treated as not docked.
            actionMap.put("close-item", new MJAbstractAction() {
               public void actionPerformed(ActionEvent e) {
                  DTLocation location = DTClientFrame.this.fClient.getLocation();
                  if (location != null && location.isDocked()) {
                     DTClientFrame.this.fClient.getCloseAction().actionPerformed(e);
                  } else {
                     DTClientFrame.this.fClient.getAnchorAction().actionPerformed(e);
                  }

               }
            });
         } else if (this.fClient.isMenuMergeEnabled() || this.fClient.getMenuBar() == null) {
            // Otherwise close-item is bound only when menu merging is enabled or the client has no
            // menu bar; if neither holds, no close-item entry is added.
            actionMap.put("close-item", this.fClient.getCloseAction());
         }
      }

      // On Windows, non-singleton clients also get Ctrl+F4 mapped through CLOSE_ACTION to the
      // client's close action, whether or not the toolstrip bindings above were installed.
      if (PlatformInfo.isWindows()  && !fClient.isSingleton()) {
         // Add a key binding to the client pane for the close action.
         getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_MASK),
                                                             CLOSE_ACTION);
         getActionMap().put(CLOSE_ACTION, fClient.getCloseAction());
      }

    }

    @Override
    public DTOccupant getOccupant() {
        return this.fClient;
    }

    @Override
    DTClient getTopClient() {
        return this.fClient;
    }

    DTClient getClient() {
        return this.fClient;
    }

    @Override
    public void add(DTOccupant item, DTLocation location) {
        // The assert is checked only with assertions enabled; without it, another occupant type
        // fails at the cast below with a ClassCastException.
        assert item instanceof DTClient;

        this.fClient = (DTClient) item;
        this.addToolBars();
        // A client without a component still gets its toolbars, but nothing is placed in the
        // centre.
        if (this.fClient.getComponent() != null) {
            this.fContentPane.add(this.fClient.getComponent(), "Center");
        }

        this.fClient.addPropertyListener(this);
    }

    @Override
    public void remove(DTOccupant item) {
        assert item instanceof DTClient;

        // The whole content pane is emptied, toolbar container included, while fClient keeps
        // pointing at the removed client.
        item.removePropertyListener(this);
        this.fContentPane.removeAll();
    }

    @Override
    public void replaceChild(Component oldChild, Component newChild) { }

    @Override
    public DTSelectable getNext(DTSelectable child, boolean forward) {
        // The frame holds one selectable, so the next one is the client unless the client is the
        // child already passed in or is disabled; for child == fClient the result is null.
        return child != this.fClient && this.fClient.isEnabled() ? this.fClient : null;
    }

    @Override
    public DTSelectable getPrevious(DTSelectable child, boolean forward) {
        // With only one client, previous and next are the same and the direction flag has no
        // effect.
        return this.getNext(child, forward);
    }

    @Override
    public void toFront(DTOccupant item, DTContainer.Scope scope) { }

    void updateClientComponent() {
        this.setName(this.fClient.getComponentName() + "InternalFrame");

        int nComponents = this.fContentPane.getComponentCount();

        for(int i = 0; i < nComponents; ++i) {
            Component component = this.fContentPane.getComponent(i);
            // The toolbar container is skipped here; addToolBars below refills it after the
            // client's current component is added.
            if (component != this.fToolBarContainer) {
                this.fContentPane.remove(component);
            }
        }

        this.fContentPane.add(this.fClient.getComponent(), "Center");
        this.addToolBars();
        // fTitleBar can be null, so title updates are guarded here and in propertyChange.
        if (this.fTitleBar != null) {
            this.fTitleBar.setTitle(this.fClient.getTitle());
        }

        this.revalidate();
        this.repaint();
    }

    protected DTTitleBar createTitleBar() {
        Action dockAction = this.getTitleBarUndockAction();
        Action closeAction = this.getTitleBarCloseAction();
        Action minimizeAction = this.getTitleBarMinimizeAction();
        Action maximizeAction = this.getTitleBarMaximizeAction();
        // The fifth argument is the singleton flag and the sixth is true only for a singleton that
        // belongs to a group.
        return new DTTitleBar(dockAction,
                              minimizeAction,
                maximizeAction,
                closeAction,
                this.fClient.isSingleton(),
                this.fClient.isSingleton() && this.fClient.getGroup() != null,
                       this.fClient.getDesktop().useToolstrip(),
                       this.fClient.getName());
    }

    protected void configureTitleBar(DTTitleBar titleBar) {
        super.configureTitleBar(titleBar);
        titleBar.setName(this.fClient.getName() + "TitleBar");
        titleBar.setTitle(this.fClient.getTitle());
        titleBar.setShortTitle(this.fClient.getShortTitle());
        titleBar.setTrimmer(this.fClient.getTitleTrimmer());
        // Dockable tear-offs turn off dock promotion on their title bar.
        if (this.fClient.isDockableTearOff()) {
            titleBar.setPromoteDock(false);
        }

    }

    void setTearOffLook(boolean tearOffLook) {
        if (this.fTitleBar != null) {
            this.fTitleBar.setTearOffUI(tearOffLook);
        }

    }

    protected Action getTitleBarMinimizeAction() {
        // Non-singleton clients get null for the minimize and maximize actions; only singletons
        // use the superclass actions.
        return this.fClient.isSingleton() ? super.getTitleBarMinimizeAction() : null;
    }

    protected Action getTitleBarMaximizeAction() {
        return this.fClient.isSingleton() ? super.getTitleBarMaximizeAction() : null;
    }

    void borrowToolBars() {
        // Toolbars are removed only on the first borrow; later borrows just keep the flag set, so
        // one returnToolBars undoes any number of borrows.
        if (!this.fToolBarHasBeenBorrowed) {
            this.removeToolBars();
        }

        this.fToolBarHasBeenBorrowed = true;
    }

    void returnToolBars() {
        if (this.fToolBarHasBeenBorrowed) {
            this.addToolBars();
            this.fToolBarHasBeenBorrowed = false;
        }

    }

    private void addToolBars() {
        // Existing toolbars are cleared first so that repeated calls, such as rebuilds from
        // propertyChange, do not add duplicates.
        if (this.hasToolBar()) {
            this.removeToolBars();
        }

        JToolBar[] toolBars = this.fClient.getToolBars();
        String[] toolBarNames = this.fClient.getToolBarKeys();
        String[] toolBarTitles = this.fClient.getToolBarLabels();
        JComponent toolBarAlternative = this.fClient.getToolBarAlternative();
        this.fToolBarContainer.setToolBarAlternative(toolBarAlternative);

        // Names and labels are read at the same index as the toolbars, so both arrays must be at
        // least as long as the toolbar array.
        for(int i = 0; i < toolBars.length; ++i) {
            this.addToolBar(toolBars[i], toolBarNames[i], toolBarTitles[i]);
        }

        Object toolBarState;
        DTGroup group = this.fClient.getGroup();
        // Non-singleton clients in a group share the group's toolbar state; all others restore
        // their own.
        if (!this.fClient.isSingleton() && group != null) {
            toolBarState = group.getToolBarState();
        } else {
            toolBarState = this.fClient.getToolBarState();
        }

        if (toolBarState != null) {
            this.fToolBarContainer.restoreState(toolBarState);
        }

        // A singleton drops its saved toolbar state once it has been restored and at least one
        // toolbar is shown.
        if (this.fClient.isSingleton() && this.fToolBarContainer.getToolBarCount() > 0) {
            this.fClient.clearToolBarState();
        }

    }

    void showUndockedControls() {
        if (this.fClient.isDockable()) {
            // The dock listener is the dock action only when the desktop has a main frame;
            // otherwise it is null.
            this.getTitleBar().setDockListener(this.fClient.getDesktop().hasMainFrame() ? this.fClient.getDockAction() : null, false);
        }

        JButton button = null;
        // With no context menu and no context actions, a dock button is made only for a dockable
        // client with a main frame; otherwise the title bar's show-actions button is used.
        if (this.fClient.getContextMenu() == null && this.fClient.getContextActions().size() == 0) {
            if (this.fClient.isDockable() && this.fClient.getDesktop().hasMainFrame()) {
                button = new DTTitleButton(0, this.fClient.getName(), this.fClient.getShortTitle());
                button.addActionListener(this.fClient.getDockAction());
            }
        } else {
            button = this.getTitleBar().createShowActionsButton();
        }

        if (button != null) {
            // The floating button is painted opaque white and its name gets the prefix "Floating"
            // before it goes into the control palette.
            button.setOpaque(true);
            button.setBackground(Color.white);
            button.setName("Floating" + button.getName());
            this.addControlPalette(button);
        }
    }

    void hideUndockedControls() {
        // Nothing happens unless a control palette was shown; afterwards the undock action becomes
        // the dock listener only if the client permits user undocking.
        if (this.fControlPalette != null) {
            this.removeControlPalette();
            this.getTitleBar().setDockListener(this.fClient.permitUserUndock() ? this.fClient.getUndockAction() : null, true);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // The cast assumes every event comes from a DTClient, and the assert expects it to be this
        // frame's own client.
        DTClient client = (DTClient) evt.getSource();

        assert client == this.fClient;

        if (DTClientProperty.TITLE.toString().equals(evt.getPropertyName())) {
            if (this.fTitleBar != null) {
                this.fTitleBar.setTitle((String) evt.getNewValue());
            }
        } else if (DTClientProperty.SHORT_TITLE.toString().equals(evt.getPropertyName())) {
            if (this.fTitleBar != null) {
                this.fTitleBar.setShortTitle((String) evt.getNewValue());
            }
        } else if (DTClientProperty.TITLE_TRIMMER.toString().equals(evt.getPropertyName())) {
            if (this.fTitleBar != null) {
                this.fTitleBar.setTrimmer((StringTrimmer) evt.getNewValue());
            }
        } else if (!DTClientProperty.TOOL_BAR.toString().equals(evt.getPropertyName()) && !DTClientProperty.TOOL_BAR_ALTERNATIVE.toString().equals(evt.getPropertyName())) {
            if (DTClientProperty.OFFER_TOOLBAR_TOGGLES.toString().equals(evt.getPropertyName())) {
                this.fToolBarContainer.setOfferToggles((Boolean) evt.getNewValue());
            }
        } else {
            // While the toolbars are borrowed the rebuild is skipped; returnToolBars calls
            // addToolBars later and picks up the client's current toolbars then.
            if (this.fToolBarHasBeenBorrowed) {
                return;
            }

            this.addToolBars();
            this.revalidate();
            this.repaint();
        }

    }
}
