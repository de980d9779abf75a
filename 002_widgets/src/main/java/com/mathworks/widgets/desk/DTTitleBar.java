package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.StringTrimmer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The title bar of an internal frame: the title, shortened to fit, and the buttons of the
 * occupant's commands: anchor, actions menu, dock or undock, minimize, maximize and close. A
 * button whose action is null is left out.
 */
class DTTitleBar extends MJPanel {
    private static final Color PROMOTED = new Color(255, 220, 120);

    private final MJLabel fTitleLabel = new MJLabel();
    private final MJPanel fButtons = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 1, 1));
    private final String fName;
    private String fTitle;
    private String fShortTitle;
    private StringTrimmer fTrimmer;
    private Action fDockAction;
    private boolean fDockIsUndock;
    private boolean fPromoteDock;
    private Action fMinimizeAction;
    private Action fMaximizeAction;
    private final Action fCloseAction;
    private Action fAnchorAction;
    private boolean fAnchored;
    private boolean fPromoteAnchor;
    private boolean fShowActionsMenu;
    private boolean fActive;
    private JComponent fResizeGrip;

    /**
     * A title bar with the given commands; with showActionsMenu it offers the occupant's actions
     * in a menu. The name is the occupant's, which its buttons' names end in.
     */
    DTTitleBar(Action dockAction, Action minimizeAction, Action maximizeAction, Action closeAction,
               boolean showActionsMenu, boolean inGroup, boolean useToolstrip, String name) {
        super(new BorderLayout());
        fDockAction = dockAction;
        fDockIsUndock = true;
        fMinimizeAction = minimizeAction;
        fMaximizeAction = maximizeAction;
        fCloseAction = closeAction;
        fShowActionsMenu = showActionsMenu;
        fName = name;
        setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 1));
        fTitleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        fButtons.setOpaque(false);
        add(fTitleLabel, BorderLayout.CENTER);
        add(fButtons, BorderLayout.EAST);
        setActive(false);
        rebuildButtons();
    }

    void setTitle(String title) {
        fTitle = title;
        updateTitle();
    }

    void setShortTitle(String shortTitle) {
        fShortTitle = shortTitle;
        updateTitle();
    }

    void setTrimmer(StringTrimmer trimmer) {
        fTrimmer = trimmer;
        updateTitle();
    }

    @Override
    public void doLayout() {
        super.doLayout();
        updateTitle();
    }

    /** The title if it fits, else the short title, shortened by the trimmer if that too is too wide. */
    private void updateTitle() {
        String title = fTitle == null ? "" : fTitle;
        int width = fTitleLabel.getWidth() - 4;
        FontMetrics metrics = fTitleLabel.getFontMetrics(fTitleLabel.getFont());
        if (width > 0 && metrics.stringWidth(title) > width) {
            if (fShortTitle != null) {
                title = fShortTitle;
            }
            if (fTrimmer != null && metrics.stringWidth(title) > width) {
                title = fTrimmer.trim(title, metrics, width);
            }
        }
        if (!title.equals(fTitleLabel.getText())) {
            fTitleLabel.setText(title);
        }
        // On the bar, not the label: a label with a tool tip would take the clicks that select the occupant.
        setToolTipText(fTitle);
    }

    /** The look of the selected occupant's title bar. */
    void setActive(boolean active) {
        fActive = active;
        Color background = UIManager.getColor(active ? "textHighlight" : "control");
        Color foreground = UIManager.getColor(active ? "textHighlightText" : "controlText");
        setBackground(background != null ? background : active ? Color.BLUE : Color.LIGHT_GRAY);
        fTitleLabel.setForeground(foreground != null ? foreground : active ? Color.WHITE : Color.BLACK);
        repaint();
    }

    boolean isActive() {
        return fActive;
    }

    /** The action of the dock button, or null for none; with isUndock it undocks, else docks. */
    void setDockListener(Action action, boolean isUndock) {
        fDockAction = action;
        fDockIsUndock = isUndock;
        rebuildButtons();
    }

    /** Makes the dock button stand out. */
    void setPromoteDock(boolean promote) {
        fPromoteDock = promote;
        rebuildButtons();
    }

    /** The action of the anchor button, or null for none; anchored says what the button shows. */
    void setAnchorListener(Action action, boolean anchored) {
        fAnchorAction = action;
        fAnchored = anchored;
        rebuildButtons();
    }

    void setPromoteAnchor(boolean promote) {
        fPromoteAnchor = promote;
        rebuildButtons();
    }

    void setMinimizeAction(Action action) {
        fMinimizeAction = action;
        rebuildButtons();
    }

    void setMaximizeAction(Action action) {
        fMaximizeAction = action;
        rebuildButtons();
    }

    void setShowActionMenu(boolean show) {
        fShowActionsMenu = show;
        rebuildButtons();
    }

    boolean isShowingActionsMenu() {
        return fShowActionsMenu;
    }

    /**
     * The look of a tear-off: a darker bar with a grip at its right end to resize the window by.
     */
    void setTearOffUI(boolean tearOff) {
        if (tearOff && fResizeGrip == null) {
            fResizeGrip = new MJLabel("\u25E2");
            fResizeGrip.setName(fName + "ResizeGrip");
            fResizeGrip.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
            add(fResizeGrip, BorderLayout.WEST);
        } else if (!tearOff && fResizeGrip != null) {
            remove(fResizeGrip);
            fResizeGrip = null;
        }
        setBorder(tearOff ? BorderFactory.createMatteBorder(0, 0, 2, 0, getBackground().darker())
                          : BorderFactory.createEmptyBorder(1, 4, 1, 1));
        revalidate();
        repaint();
    }

    /** The grip of a tear-off's title bar, or null. */
    JComponent getResizeGrip() {
        return fResizeGrip;
    }

    /**
     * A button that drops down the occupant's actions: its context actions and context menu, then
     * docking and closing.
     */
    JButton createShowActionsButton() {
        final DTTitleButton button = new DTTitleButton(DTTitleButton.ACTIONS);
        button.setName("Actions" + fName);
        button.setToolTipText(Desktop.sRes.getString("tooltip.Actions"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DTInternalFrame frame = (DTInternalFrame) SwingUtilities.getAncestorOfClass(DTInternalFrame.class, button);
                if (frame != null) {
                    createActionsMenu(frame.getOccupant()).show(button, 0, button.getHeight());
                }
            }
        });
        return button;
    }

    private MJPopupMenu createActionsMenu(DTOccupant occupant) {
        MJPopupMenu menu = new MJPopupMenu();
        if (occupant instanceof DTClient) {
            for (Action action : ((DTClient) occupant).getContextActions()) {
                menu.add(action);
            }
        }
        JMenu contextMenu = occupant.getContextMenu();
        if (contextMenu != null) {
            for (int i = 0; i < contextMenu.getMenuComponentCount(); i++) {
                if (contextMenu.getMenuComponent(i) instanceof AbstractButton) {
                    menu.add(((AbstractButton) contextMenu.getMenuComponent(i)).getAction());
                }
            }
        }
        if (menu.getComponentCount() > 0) {
            menu.addSeparator();
        }
        if (occupant.getLocation() != null && !occupant.getLocation().isDocked() && occupant.isDockable()) {
            menu.add(occupant.getDockAction());
        } else if (occupant.permitUserUndock()) {
            menu.add(occupant.getUndockAction());
        }
        if (occupant instanceof DTClient && ((DTClient) occupant).permitUserClose()) {
            menu.add(((DTClient) occupant).getCloseAction());
        }
        return menu;
    }

    private void rebuildButtons() {
        fButtons.removeAll();
        if (fAnchorAction != null) {
            addButton(fAnchored ? DTTitleButton.DETACH : DTTitleButton.ANCHOR, fAnchorAction, fPromoteAnchor);
        }
        if (fShowActionsMenu) {
            fButtons.add(createShowActionsButton());
        }
        if (fDockAction != null) {
            addButton(fDockIsUndock ? DTTitleButton.UNDOCK : DTTitleButton.DOCK, fDockAction, fPromoteDock);
        }
        addButton(DTTitleButton.MINIMIZE, fMinimizeAction, false);
        addButton(DTTitleButton.MAXIMIZE, fMaximizeAction, false);
        addButton(DTTitleButton.CLOSE, fCloseAction, false);
        fButtons.revalidate();
        fButtons.repaint();
    }

    private void addButton(int kind, Action action, boolean promoted) {
        if (action != null) {
            DTTitleButton button = new DTTitleButton(kind);
            button.setName(button.getName() + fName);
            button.addActionListener(action);
            button.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
            if (promoted) {
                button.setOpaque(true);
                button.setBackground(PROMOTED);
            }
            fButtons.add(button);
        }
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(fButtons.getPreferredSize().width, super.getMinimumSize().height);
    }
}
