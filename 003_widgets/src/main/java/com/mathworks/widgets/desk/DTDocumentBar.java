package com.mathworks.widgets.desk;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.MoveIcon;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.KeyControlledDragger;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJScrollStrip;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseLatch;
import com.mathworks.mwswing.NarrowButtonBorder;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TooManyListenersException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/*
 * The bar of buttons for the docked documents of a document container. Each document
 * gets a select button carrying a close button; documents may be grouped, with a header
 * per group when multiple groups are shown.
 */
class DTDocumentBar extends MJPanel implements DTNotifyingList.Listener<DTClient> {

    static final Icon SMALL_CLOSE_ICON = new ImageIcon(DTDocumentBar.class.getResource("resources/smallclose.gif"));

    static final Border NARROW_BUTTON_BORDER = new NarrowButtonBorder();

    private ContentPanel fContentPanel;

    private MJScrollStrip fScroller;

    private MJGrip fGrip;

    private MJButton fNewDocumentButton;

    private MJPanel fFiller;


    private MouseListener fButtonMouseListener = new MouseLatch(new ButtonMouseListener());

    private MouseListener fHeaderMouseListener = new MouseLatch(new HeaderMouseListener());

    private DTDocumentContainer fContainer;

    private List<DTGroup> fGroups = new ArrayList<DTGroup>();

    private DTGroup fUnnamedGroup;

    private int fOrientation;

    private int fMaxWidth;

    private boolean fMultipleGroups;


    private MouseInputListener fBarResizer = new BarResizer();

    private MouseInputListener fButtonResizer = new ButtonResizer();

    private MouseInputListener fBarDragDetector = new BarDragDetector();

    private MouseInputListener fButtonDragDetector = new ButtonDragDetector();

    private ButtonDragger fButtonDragger;

    private DropTarget fDropTarget;

    private static Icon sWhiteCloseIcon;

    private static Insets sUndockCloseInsets;

    private static Insets sButtonInsets;

    private static Insets sNoCloseButtonInsets;

    // True if the close buttons are placed at the left of the document buttons
    private static final boolean sButtonsAtLeft;

    // The minimum displacements in the x and y directions before graphical feedback
    // is provided for a button drag
    private static final Dimension BUTTON_DRAG_THRESHOLD = new Dimension(10, 6);

    // The minimum length to which the bar may be resized; needs to be enough to
    // roughly accommodate two buttons (in horizontal layout)
    private static final int MINIMUM_WIDTH = 64;

    // Constants defining move actions
    private static final int MOVE_BACK = 1;
    private static final int MOVE_AHEAD = 2;
    private static final int MOVE_TO_BEGIN = 3;
    private static final int MOVE_TO_END = 4;

    private static Icon sMoveUpIcon;
    private static Icon sMoveDownIcon;
    private static Icon sMoveToTopIcon;
    private static Icon sMoveToBottomIcon;
    private static Icon sMoveLeftIcon;
    private static Icon sMoveRightIcon;
    private static Icon sMoveToBeginIcon;
    private static Icon sMoveToEndIcon;

    private static Color sLastColorToTweak;

    private static Color sLastTweakedColor;

    private DocumentButton fPressedButton;

    private static final Color MAC_SELECTED_BACKGROUND_TOP_COLOR;
    private static final Color MAC_SELECTED_BACKGROUND_BOTTOM_COLOR;
    private static final Color MAC_LEFT_OR_TOP_BORDER_COLOR;
    private static final Color MAC_RIGHT_OR_BOTTOM_BORDER_COLOR;

    static
    {
        // On the Mac these insets are replaced below.
        sUndockCloseInsets = new Insets(0,-1,0,0);

        sButtonsAtLeft = PlatformInfo.isMacintosh();
        MAC_SELECTED_BACKGROUND_TOP_COLOR = new Color(0x999999);
        MAC_SELECTED_BACKGROUND_BOTTOM_COLOR = new Color(0xe4e4e4);
        MAC_LEFT_OR_TOP_BORDER_COLOR = new Color(0x87, 0x88, 0x88, 150);
        MAC_RIGHT_OR_BOTTOM_BORDER_COLOR = new Color(0xe1, 0xe1, 0xe1, 150);

        if (PlatformInfo.isMacintosh()) {
            sUndockCloseInsets = new Insets(0,2,0,2);
        }
    }

    /**
     * Construct a document bar.
     *
     * @param container   The document container owning this bar.
     * @param orientation SwingConstants.HORIZONTAL or SwingConstants.VERTICAL.
     * @param maxWidth    The maximum width that the document bar may
     *                    attain (sizing is accomplished through dragging on the demarcation
     *                    between the document bar and its neighbors).
     * @param multipleGroups true if the bar should support display of docs
     *                       from multiple groups (in this case, group labels with
     *                       undock actions are added appropriately)
     */
    DTDocumentBar(DTDocumentContainer container, int orientation, int maxWidth,
                  boolean multipleGroups) {
        fContainer = container;
        fOrientation = orientation;
        fMaxWidth = maxWidth;
        fMultipleGroups = multipleGroups;

        // With no layout manager, doLayout places the grip, the scroller, the new-document button
        // and the filler.
        setLayout(null);

        fContentPanel = new ContentPanel();
        fScroller = new MJScrollStrip(fOrientation, fContentPanel, true);
        fScroller.getViewport().setBackground(UIManager.getColor("control"));
        add(fScroller);

        MouseLatch latch = new MouseLatch(new ContextMouseListener());
        // The grip runs across the bar's direction.
        fGrip = new MJGrip(fOrientation == SwingConstants.VERTICAL ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        fGrip.addMouseListener(latch);
        add(fGrip);

        fFiller = new MJPanel();
        add(fFiller);

        // The bar resizer works on the bar's own insets. Drags of the grip and filler move the
        // whole bar, and the latched context listener serves the bar, grip and filler.
        addMouseListener(fBarResizer);
        addMouseMotionListener(fBarResizer);
        addMouseListener(latch);

        fGrip.addMouseListener(fBarDragDetector);
        fGrip.addMouseMotionListener(fBarDragDetector);
        fFiller.addMouseListener(fBarDragDetector);
        fFiller.addMouseMotionListener(fBarDragDetector);
        fFiller.addMouseListener(latch);
    }

    /**
     * Set the orientation to one of SwingConstants.HORIZONTAL or SwingConstants.VERTICAL.
     *
     * @param orientation the orientation to use for this document bar.
     */
    void setOrientation(int orientation) {
        if (orientation != fOrientation) {
            fOrientation = orientation;
            // The content panel is reoriented first because it also updates every group panel's
            // layout and separators.
            fContentPanel.updateOrientation();
            fGrip.setOrientation(fOrientation == SwingConstants.VERTICAL ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
            fScroller.setOrientation(orientation);
        }
    }

    /**
     * Get the orientation.
     * @return orientation SwingConstants.HORIZONTAL if the layout is horizontal.
     * SwingConstants.VERTICAL if the layout is vertical.
     */
    int getOrientation() {
        return fOrientation;
    }

    /**
     * Configure or remove the new document button.
     */
    void setNewAction(Action action) {
        // A null action removes an existing button; otherwise the button is created or given the
        // action.
        if (fNewDocumentButton != null) {
            if (action != null)
                fNewDocumentButton.setAction(action);
            else {
                remove(fNewDocumentButton);
                fNewDocumentButton = null;
            }
        }
        else if (action != null) {
            fNewDocumentButton = new MJButton(action);
            MJToolBar.configureButton(fNewDocumentButton);
            add(fNewDocumentButton);
        }
    }

    /**
     * Get the max width of the document bar.
     */
    int getMaxWidth() {
        return fMaxWidth;
    }

    /**
     * Set the max width of the document bar.
     * @param maxWidth the max width.
     */
    void setMaxWidth(int maxWidth) {
        fMaxWidth = maxWidth;
    }

    /**
     * Return the preferred size of the document bar.
     * @return the preferred size of the document bar.
     */
    public Dimension getPreferredSize() {
        // The new-document button only raises the cross-axis size; the width is capped at
        // fMaxWidth in both orientations. Example: content 300 by 22, a new button 24 by 26 and
        // insets of 2 give 304 by 30, capped to 250 by a max of 250.
        Insets insets = getInsets();
        Dimension size = fContentPanel.getPreferredSize();

        if (fNewDocumentButton != null) {
            Dimension bsize = fNewDocumentButton.getPreferredSize();
            // Adjust size to fit new document button
            if (fOrientation == SwingConstants.HORIZONTAL) {
                if (bsize.height > size.height)
                    size.height = bsize.height;
            }
            else {
                if (bsize.width > size.width)
                    size.width = bsize.width;
            }
        }

        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;

        // Limit our preferred size
        if (size.width > fMaxWidth)
            size.width = fMaxWidth;

        return size;
    }

    /**
     * Lay out the grip, the scroller, the new document button and the filler.
     */
    public void doLayout() {
        int w = getWidth();
        int h = getHeight();

        Insets insets = getInsets();

        int width = w - insets.left - insets.right;
        int height = h - insets.top - insets.bottom;

        Dimension gsize = fGrip.getPreferredSize();
        Dimension csize = fContentPanel.getPreferredSize();
        Dimension nsize = (fNewDocumentButton == null ? new Dimension() : fNewDocumentButton.getPreferredSize());

        int x = insets.left;
        int y = insets.top;

        // Example, horizontal, 500 wide, no insets, grip 8, new button 24: with content of 300 the
        // filler spans 332 to 500; with content of 600 the scroller gets 468 and the filler
        // nothing.
        if (fOrientation == SwingConstants.HORIZONTAL) {
            fGrip.setBounds(x, y, gsize.width, height);
            x += gsize.width;
            width = Math.min(csize.width, width - gsize.width - nsize.width);
            fScroller.setBounds(x, y, width, height);
            x += width;
            if (fNewDocumentButton != null) {
                fNewDocumentButton.setBounds(x, y, nsize.width, height);
                x += nsize.width;
            }
            fFiller.setBounds(x, y, w - insets.right - x, height);
        }
        else {
            fGrip.setBounds(x, y, width, gsize.height);
            y += gsize.height;
            height = Math.min(csize.height, height - gsize.height - nsize.height);
            fScroller.setBounds(x, y, width, height);
            y += height;
            if (fNewDocumentButton != null) {
                fNewDocumentButton.setBounds(x, y, width, nsize.height);
                y += nsize.height;
            }
            fFiller.setBounds(x, y, width, h - insets.bottom - y);
        }
    }

    // Re-validate all children so that we at least get the appropriate size pass
    private void revalidateChildren() {
        // The group panels' sizes derive from the buttons, which depend on fMaxWidth.
        fContentPanel.revalidate();
        for (int i = 0, len = fContentPanel.getComponentCount(); i < len; ++i) {
            ((JComponent)fContentPanel.getComponent(i)).revalidate();
        }
    }

    /**
     * Add a group to appear on bar.
     * @param group The group to appear on bar.
     */
    void addGroup(DTGroup group) {
        if (fGroups.contains(group))
            return;

        // We can't handle a button drag if client dispositions change
        // due to the addition of a new group
        if (fButtonDragger != null)
            fButtonDragger.abortDrag();

        // fGroups and the content panel's children share one order, one GroupPanel per group. The
        // first untitled group becomes fUnnamedGroup, and once it exists every later group is
        // inserted just before it. Example: groups A and then the unnamed one; adding B gives A,
        // B, unnamed.
        int index = fGroups.size();

        if (fUnnamedGroup != null) {     // The unnamed group stays last
            --index;
        }
        else if (group.getTitle() == null) {
            fUnnamedGroup = group;
        }

        fGroups.add(index, group);

        fContentPanel.add(new GroupPanel(group), index);
        fContentPanel.revalidate();

        group.getDockedDocuments().addListener(this);
    }

    /**
     * Remove the group from bar.
     * @param group The group to remove from bar.
     */
    void removeGroup(DTGroup group) {
        if (fButtonDragger != null)
            fButtonDragger.abortDrag();

        group.getDockedDocuments().removeListener(this);

        // An index of -1 means the group was never added. Then only the listener removal and the
        // unnamed-group reset take effect.
        int index = fGroups.indexOf(group);
        if (index != -1) {
            fGroups.remove(index);
            fContentPanel.remove(index);
        }

        if (group == fUnnamedGroup)
            fUnnamedGroup = null;

        // Repaint to get rid of the group component we've removed
        fContentPanel.revalidate();
        fContentPanel.repaint();
    }

    /**
     * Is this bar empty?
     * @return true if this bar is empty.
     */
    boolean isEmpty() {
        // Empty only when there are no group panels and no new-document button.
        return fContentPanel.getComponentCount() == 0 && fNewDocumentButton == null;
    }

    /**
     * Add a document to bar.
     */
    public void objectAdded(DTNotifyingList list, DTClient object, int index) {
        if (fButtonDragger != null)
            fButtonDragger.abortDrag();

        int gindex = fGroups.indexOf(object.getGroup());
        index = 2 * index + (fMultipleGroups ? 1 : 0);
        GroupPanel group = (GroupPanel)fContentPanel.getComponent(gindex);
        JSeparator dash = new JSeparator(SwingConstants.VERTICAL);
        dash.setVisible(fOrientation == SwingConstants.HORIZONTAL &&
                        (fMultipleGroups || index > 0) &&
                        !PlatformInfo.isMacintosh());
        dash.addMouseListener(fButtonResizer);
        dash.addMouseMotionListener(fButtonResizer);
        group.add(dash, index++);

        MJToggleButton button = new DocumentButton(object);
        button.addMouseListener(fButtonMouseListener);
        button.addMouseListener(fButtonDragDetector);
        button.addMouseMotionListener(fButtonDragDetector);
        group.add(button, index);
        group.revalidate();

        // Ensure new button is in view
        SwingUtilities.invokeLater(new ViewAdjuster(button));
    }

    /**
     * Runs after pending layout so the new button has bounds. Skips the scroll if the button was
     * removed in the meantime.
     */
    private class ViewAdjuster implements Runnable {

        Component fComponent;


        ViewAdjuster(Component component) {
            fComponent = component;
        }


        public void run() {
            if (fComponent.getParent() != null)
                fScroller.ensureVisible(fComponent);
        }
    }


    /**
     * Remove the document from the bar.
     */
    public void objectRemoved(DTNotifyingList list, DTClient object, int index) {
        if (fButtonDragger != null)
            fButtonDragger.abortDrag();

        int gindex = fGroups.indexOf(object.getGroup());
        index = 2 * index + (fMultipleGroups ? 1 : 0);
        GroupPanel group = (GroupPanel)fContentPanel.getComponent(gindex);
        group.remove(index);
        DocumentButton button = (DocumentButton)group.getComponent(index);
        group.remove(index);
        group.invalidate();
        button.cleanup();

        // Repaint to get rid of button we've removed
        fContentPanel.revalidate();
        fContentPanel.repaint();

        // Also revalidate the document bar itself
        revalidate();
        repaint();
    }

    /**
     * Notification that a document has been moved.
     */
    public void objectMoved(DTNotifyingList list, DTClient object, int oldIndex, int newIndex) {
        if (fButtonDragger != null)
            fButtonDragger.abortDrag();

        int step, count;

        if (oldIndex < newIndex) {
            count = newIndex - oldIndex;
            step = 2;
        }
        else {
            count = oldIndex - newIndex;
            step = -2;
        }

        int gindex = fGroups.indexOf(object.getGroup());
        int index = 2 * oldIndex + (fMultipleGroups ? 1 : 0) + 1;
        GroupPanel group = (GroupPanel)fContentPanel.getComponent(gindex);

        DocumentButton button = (DocumentButton)group.getComponent(index);
        Action firstUndocked = button.getAction();

        // Shift the actions and clients along the buttons to keep them in sync with the list
        for (int i = 0; i < count; ++i) {
            index += step;
            DocumentButton next = (DocumentButton)group.getComponent(index);
            button.setAction(next.getAction());
            button.setClient(next.getClient());
            button = next;
        }
        button.setAction(firstUndocked);
        button.setClient(object);
    }

    /**
     * Notification that the documents of a list have been reordered.
     * @param list The reordered list of documents.
     */
    public void objectsReordered(DTNotifyingList list) {
        // An empty list has no document from which to find the group.
        if (list.isEmpty())
            return;

        if (fButtonDragger != null)
            fButtonDragger.abortDrag();

        DTGroup group = ((DTClient)list.get(0)).getGroup();
        int gindex = fGroups.indexOf(group);
        // The first button is child 1, or child 2 when headers are shown. Only buttons whose
        // action differs are rebound.
        int index = 1 + (fMultipleGroups ? 1 : 0);
        GroupPanel groupPanel = (GroupPanel)fContentPanel.getComponent(gindex);
        for (int i = 0, len = list.size(); i < len; ++i, index += 2) {
            DTClient object = (DTClient)list.get(i);

            MJAbstractAction action = object.getSelectAction();
            DocumentButton button = (DocumentButton)groupPanel.getComponent(index);

            if (button.getAction() != action) {
                button.setAction(action);
                button.setClient(object);
            }
        }
    }

    /**
     * Notification that a document has been selected; scrolls its button into view.
     * @param client The selected document.
     */
    public void clientSelected(DTClient client) {
        if (fButtonDragger != null)
            fButtonDragger.abortDrag();

        int gindex = fGroups.indexOf(client.getGroup());
        // Returns when the client's group is not on this bar.
        if (gindex < 0 || gindex >= fContentPanel.getComponentCount())
            return;

        GroupPanel group = (GroupPanel)fContentPanel.getComponent(gindex);
        for (int i = 0, len = group.getComponentCount(); i < len; ++i) {
            Component c = group.getComponent(i);
            if (c instanceof DocumentButton && ((DocumentButton)c).fClient == client) {
                // Scrolling is deferred, and skipped if a different button is pressed by the time
                // it runs.
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        if (fPressedButton == null || fPressedButton == c)
                            fScroller.ensureVisible(c);
                    }
                });
                break;
            }
        }
    }

    /**
     * Return an iterator of DTClients over each docked document.
     * @return an iterator of DTClients over each docked document.
     */
    Iterator<DTClient> getClientIterator() {
        return new ClientIterator();
    }

    /**
     * @return The number of groups.
     */
    int getGroupCount() {
        return fGroups.size();
    }

    /**
     * Return an iterator over each group.
     * @return an iterator over each group.
     */
    Iterator<DTGroup> getGroupIterator() {
        return fGroups.iterator();
    }

    /**
     * @return the document currently selected, or null if none.
     */
    DTClient getSelectedDocument() {
        DocumentButton button = getSelectedButton();
        return button != null ? button.getClient() : null;
    }

    private DocumentButton getSelectedButton() {
        for (int i = 0; i < fContentPanel.getComponentCount(); ++i) {
            Component c = fContentPanel.getComponent(i);
            if (c instanceof GroupPanel) {
                for (int j = 0; j < ((Container)c).getComponentCount(); ++j) {
                    Component b = ((Container)c).getComponent(j);
                    if (b instanceof DocumentButton) {
                        DocumentButton button = (DocumentButton)b;
                        if (button.isSelected())
                            return button;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return the group currently selected, or null if none.
     */
    DTGroup getSelectedGroup() {
        DTClient client = getSelectedDocument();
        return client != null ? client.getGroup() : null;
    }

    /**
     * Return action for controlling alphabetization.  This action will
     *  reference the relevant group, if it can be determined.
     * @return action for controlling alphabetization.
     */
    Action getAlphabetizeAction() {
        DTGroup group;
        // With one group the action applies even when nothing is selected.
        if (fGroups.size() == 1)
            group = fGroups.get(0);
        else
            group = getSelectedGroup();
        return group == null ? null : group.getAlphabetizeAction();
    }

    /**
     * Provides access to actions to move buttons up, down, to top and bottom, targetted
     *  to the currently selected document.
     * @return array of actions to move buttons up, down, to top and bottom, targetted to
     *  the currently selected document.  Returns an empty array if no document has
     *  yet been selected.
     */
    Action[] getDocumentMoveActions() {
        DTClient client = getSelectedDocument();
        // No move actions when nothing is selected or the group forbids reordering.
        return client != null && buttonMovePermitted(client) ? getDocumentMoveActions(client) : new Action[0];
    }

    /**
     * Returns true if the button for the client may be moved up/down/etc. in the bar
     *
     * @param client client for which reordering permission is requested
     * @return true if the document bar button for client may be reordered
     */
    boolean buttonMovePermitted(DTClient client) {
        return client.getGroup().permitUserDocumentBarReordering();
    }

    /**
     * Provides access to actions to move the button for client
     *  up, down, to top, and bottom.
     * @param client document to move
     * @return an array of actions to move the button for client
     *  up, down, to top and bottom.
     * @see #buttonMovePermitted(com.mathworks.widgets.desk.DTClient)
     */
    Action[] getDocumentMoveActions(DTClient client) {
        DTGroup group = client.getGroup();
        int size = group.getDockedDocuments().size();
        int index = group.getDockedDocuments().indexOf(client);
        boolean begin = (index == 0), end = (index == size - 1);
        // Entries use move codes 1 to 4, the values of MOVE_BACK, MOVE_AHEAD, MOVE_TO_BEGIN and
        // MOVE_TO_END. Back and to-begin are disabled for the first document; ahead and to-end for
        // the last. Example with 5 documents at index 4: the ahead target 5 and the to-end target
        // 4 are disabled.
        Action[] actions = new Action[4];
        actions[0] = new MoveDocumentAction(group, 1, index, index - 1, !begin);
        actions[1] = new MoveDocumentAction(group, 2, index, index + 1, !end);
        actions[2] = new MoveDocumentAction(group, 3, index, 0, !begin);
        actions[3] = new MoveDocumentAction(group, 4, index, size - 1, !end);
        return actions;
    }

    /**
     * Provides access to actions to move the selected group.
     * @return an array of actions to move the selected group.  Returns
     * an empty array if no group has been selected.
     */
    Action[] getGroupMoveActions() {
        DTGroup group = getSelectedGroup();
        return group != null ? getGroupMoveActions(group) : new Action[0];
    }

    /**
     * Returns an array of actions to move group ahead or back.
     *
     * @param group group for which to get moves
     * @return array of actions to move group ahead or back
     */
    Action[] getGroupMoveActions(DTGroup group) {
        int index = fGroups.indexOf(group);
        int size = fGroups.size();
        boolean begin = (index == 0), end = (index == size - 1);
        // Same scheme over the groups of this bar.
        Action[] actions = new Action[4];
        actions[0] = new MoveGroupAction(1, index, index - 1, !begin);
        actions[1] = new MoveGroupAction(2, index, index + 1, !end);
        actions[2] = new MoveGroupAction(3, index, 0, !begin);
        actions[3] = new MoveGroupAction(4, index, size - 1, !end);
        return actions;
    }

    /**
     * Get keyboard-accelerated move actions for all orientations.
     * @return array of keyboard-accelerated move actions for all orientations.
     */
    Action[] getHypotheticalDocumentMoveActions() {
        // Back and ahead come once for vertical (1) and once for horizontal (0), the values of
        // SwingConstants.VERTICAL and HORIZONTAL. To-begin and to-end use -1 to match either
        // orientation.
        Action[] actions = new Action[6];
        actions[0] = new HypotheticalMoveAction(1, 1);
        actions[1] = new HypotheticalMoveAction(1, 0);
        actions[2] = new HypotheticalMoveAction(2, 1);
        actions[3] = new HypotheticalMoveAction(2, 0);
        actions[4] = new HypotheticalMoveAction(MOVE_TO_BEGIN, -1);
        actions[5] = new HypotheticalMoveAction(MOVE_TO_END, -1);
        return actions;
    }

    /**
     * Get action to manage width.
     * @return action to manage width.
     */
    Action getAdjustWidthAction() {
        // There is no width action on the Mac.
        return PlatformInfo.isMacintosh() ? (Action)null : new AdjustWidthAction();
    }

    /**
     * The group and its panel move together so the two orders stay equal. gindex2 is an index
     * after removal, so the last slot is size - 1.
     */
    private void moveGroup(int gindex1, int gindex2) {
        DTGroup group = fGroups.get(gindex1);
        fGroups.remove(gindex1);
        fGroups.add(gindex2, group);
        Component button = fContentPanel.getComponent(gindex1);
        fContentPanel.remove(gindex1);
        fContentPanel.add(button, gindex2);
        fContentPanel.revalidate();
        fContentPanel.repaint();
    }

    void addDropTargetListener(DropTargetListener listener) throws TooManyListenersException {
        // The DropTarget is created on first use and attached to the bar. A DropTarget holds one
        // listener and throws TooManyListenersException for a second.
        if (fDropTarget == null) {
            fDropTarget = new DropTarget();
            fDropTarget.setComponent(this);
        }
        fDropTarget.addDropTargetListener(listener);
    }

    void removeDropTargetListener(DropTargetListener listener) {
        if (fDropTarget != null) {
            fDropTarget.removeDropTargetListener(listener);
        }
    }

    /**
     * A layered pane, so a dragged button can be lifted into the drag layer above the group
     * panels. fSuppressLayout keeps BoxLayout from resetting the hand-placed locations during a
     * live drag.
     */
    class ContentPanel extends MJLayeredPane implements Scrollable {


        boolean fSuppressLayout;


        ContentPanel() {
            setLayout(new BoxLayout(this, fOrientation == SwingConstants.HORIZONTAL ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
        }


        void updateOrientation() {
            setLayout(new BoxLayout(this, fOrientation == SwingConstants.HORIZONTAL ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));

            for (int i = 0, len = getComponentCount(); i < len; ++i) {
                GroupPanel group = (GroupPanel)getComponent(i);
                group.updateOrientation();
            }
        }


        public void doLayout() {
            if (!fSuppressLayout)
                super.doLayout();
        }

        // Scrollable implementation:

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }


        /**
         * Scrolls so the button under the leading edge lines up with it: forward by the rest of
         * the button cut at the view's start, or back to the start of the button just before it.
         * The step is 1 pixel when no button is there. Example: with the view at x 100 and a
         * button spanning 90 to 150, forward gives 50 and back gives -10.
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            int unit = direction < 0 ? -1 : 1;
            if (orientation == SwingConstants.VERTICAL) {
                int x = visibleRect.x + visibleRect.width / 2;
                if (direction > 0) {
                    Component component = getGrandChildAt(x, visibleRect.y + 1);
                    if (component != null) {
                        unit = (component.getParent().getY() + component.getY() + component.getHeight()) - visibleRect.y;
                    }
                }
                else {
                    Component component = getGrandChildAt(x, visibleRect.y - 1);
                    if (component != null) {
                        unit = (component.getParent().getY() + component.getY()) - visibleRect.y;
                    }
                }
            } else {
                int y = visibleRect.y + visibleRect.height / 2;
                if (direction > 0) {
                    Component component = getGrandChildAt(visibleRect.x + 1, y);
                    if (component != null) {
                        unit = (component.getParent().getX() + component.getX() + component.getWidth()) - visibleRect.x;
                    }
                }
                else {
                    Component component = getGrandChildAt(visibleRect.x - 1, y);
                    if (component != null) {
                        unit = (component.getParent().getX() + component.getX()) - visibleRect.x;
                    }
                }
            }

            return unit;
        }


        /**
         * Hit-tests two levels, the group panel and then its child. Returns null away from any
         * group panel.
         */
        Component getGrandChildAt(int x, int y) {
            Component grandChild = null;
            Component child = getComponentAt(x, y);

            if (child instanceof GroupPanel) {
                grandChild = child.getComponentAt(x - child.getX(), y - child.getY());
            }

            return grandChild;
        }


        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return getScrollableUnitIncrement(visibleRect, orientation, direction);
        }


        /**
         * A vertical bar tracks the viewport's width and a horizontal one its height, so only the
         * bar's own axis scrolls.
         */
        public boolean getScrollableTracksViewportWidth() {
            return fOrientation == SwingConstants.VERTICAL;
        }


        public boolean getScrollableTracksViewportHeight() {
            return fOrientation == SwingConstants.HORIZONTAL;
        }
    }

    class GroupPanel extends MJPanel {

        DTGroup fGroup;

        JComponent fEndSeparator;

        // Controls the suppression of layout when adjusting layout of components
        boolean fSuppressLayout;


        GroupPanel(DTGroup group) {
            fGroup = group;
            setLayout(new BoxLayout(this, fOrientation == SwingConstants.HORIZONTAL ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
            // The header is child 0 only with multiple groups; every index computed elsewhere adds
            // 1 for it.
            if (fMultipleGroups)
                add(new GroupHeader(group));

            // Place a terminal separator at the end of the panel so that buttons always are
            // ended by a fixed-size element - this allows us to determine button extents
            // in button move operations.

            // We use a 1-pixel-wide separator on the mac instead
            fEndSeparator = PlatformInfo.isMacintosh() ? new JLabel() : new BorderedSeparator();
            configureEndSeparator();
            fEndSeparator.addMouseListener(fButtonResizer);
            fEndSeparator.addMouseMotionListener(fButtonResizer);
            add(fEndSeparator);
        }


        /**
         * The Mac uses a one-pixel matte line on a label. Elsewhere the empty border pads the
         * BorderedSeparator, whose preferred size includes it.
         */
        void configureEndSeparator() {
            if (PlatformInfo.isMacintosh()) {
                if (fOrientation == SwingConstants.VERTICAL) {
                    fEndSeparator.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, MAC_LEFT_OR_TOP_BORDER_COLOR));
                    fEndSeparator.setPreferredSize(new Dimension(1,1));
                } else {
                    fEndSeparator.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, MAC_LEFT_OR_TOP_BORDER_COLOR));
                    fEndSeparator.setPreferredSize(new Dimension(1,1));
                }
            } else {
                if (fOrientation == SwingConstants.VERTICAL) {
                    fEndSeparator.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 1));
                    ((JSeparator)fEndSeparator).setOrientation(SwingConstants.HORIZONTAL);
                }
                else {
                    fEndSeparator.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
                    ((JSeparator)fEndSeparator).setOrientation(SwingConstants.VERTICAL);
                }
            }
        }


        void updateOrientation() {
            setLayout(new BoxLayout(this, fOrientation == SwingConstants.HORIZONTAL ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));

            if (fMultipleGroups) {
                GroupHeader header = (GroupHeader)getComponent(0);
                header.updateOrientation();
            }

            configureEndSeparator();

            // Show the separators between buttons only in a horizontal bar off the Mac
            int count = getComponentCount() - 1;
            // Starts at 1 and stops before the last child. The end separator is left alone, and in
            // a group without a header child 0 is the first separator, which stays hidden as in
            // objectAdded.
            for (int i = 1; i < count; ++i) {
                Component component = getComponent(i);
                if (component instanceof JSeparator)
                    component.setVisible(fOrientation == SwingConstants.HORIZONTAL && !PlatformInfo.isMacintosh());
            }
        }


        /**
         * On the Mac the end separator is stretched across the group panel after layout, even
         * while layout is suppressed.
         */
        public void doLayout() {
            if (!fSuppressLayout)
                super.doLayout();

            if (PlatformInfo.isMacintosh()) {
                if (fOrientation == SwingConstants.VERTICAL) {
                    fEndSeparator.setLocation(0, fEndSeparator.getY());
                    fEndSeparator.setSize(getWidth(), fEndSeparator.getHeight());
                } else {
                    fEndSeparator.setLocation(fEndSeparator.getX(), 0);
                    fEndSeparator.setSize(fEndSeparator.getWidth(), getHeight());
                }
            }
        }
    }

    /**
     * Internal button class.
     */
    private class DocumentButton extends MJToggleButton implements PropertyChangeListener {

        DTClient fClient;

        MJButton fCloseButton;

        // Set while the button is dragged, and while sizes are computed without the close button
        boolean fBeingDragged;
        boolean fComputingSize;

        /**
         * Construct a DocumentButton.
         * @param client The DTClient for this button.
         */
        DocumentButton(DTClient client) {
            setOpaque(true);
            fClient = client;
            setAction(client.getSelectAction());
            setFocusTraversable(false);
            setFlyOverAppearance(true);
            setHorizontalAlignment(SwingConstants.LEFT);

            // The close button's background is a tweaked version of its parent's
            fCloseButton = new MJButton() {

                // Tweaked on every call from the parent's current background, so hover and
                // selection changes carry over to the close button.
                public Color getBackground() {
                    Container parent = getParent();
                    return parent == null ? super.getBackground() : tweakBackground(parent.getBackground());
                }
            };

            // On the Mac the button's background and edge lines are painted in paintComponent.
            if (PlatformInfo.isMacintosh()) {
                setContentAreaFilled(false);
                setOpaque(false);
                setBorderPainted(false);
                setRolloverEnabled(true);
                setFont(getFont().deriveFont(getFont().getSize() - 2f));
                fCloseButton.setBorderPainted(false);
                fCloseButton.setIcon(CommonIcon.DOT_CLOSE.getIcon());
                fCloseButton.setRolloverIcon(CommonIcon.DOT_CLOSE_OVER.getIcon());
                fCloseButton.setPressedIcon(CommonIcon.DOT_CLOSE_PRESSED.getIcon());
                fCloseButton.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseEntered(MouseEvent e) {
                        repaint();
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        repaint();
                    }
                });
            } else {
                setFlyOverAppearance(true);
                Icon icon = SMALL_CLOSE_ICON;

                // Use a white icon on a black background
                if (fCloseButton.getBackground().equals(Color.black)) {
                    if (sWhiteCloseIcon == null)
                        sWhiteCloseIcon = new ImageIcon(DTDocumentBar.class.getResource("resources/smallwhiteclose.gif"));
                    icon = sWhiteCloseIcon;
                }

                fCloseButton.setIcon(icon);
                fCloseButton.setBorder(NARROW_BUTTON_BORDER);
                fCloseButton.setFlyOverAppearance(true);
            }
            fCloseButton.setActionCommand("Close");
            fCloseButton.setDefaultCapable(false);
            fCloseButton.setFocusTraversable(false);
            fCloseButton.setMargin(sUndockCloseInsets);
            // setClient decides the close button's visibility, which the margin choice below
            // depends on.
            setClient(client);
            add(fCloseButton);

            // These insets are static and computed once from the first close button's width, so
            // all buttons share them. Example: a close button 12 wide gives a right margin of 18
            // off the Mac, and a left margin of 18 on it.
            if (sButtonInsets == null) {
                int v = PlatformInfo.isMacintosh() ? 2 : 0;
                if (sButtonsAtLeft)
                    sButtonInsets = new Insets(v, fCloseButton.getPreferredSize().width + 6, v, 0);
                else
                    sButtonInsets = new Insets(v, 4, v, fCloseButton.getPreferredSize().width + 6);
            }

            if (sNoCloseButtonInsets == null) {
                final int v = PlatformInfo.isMacintosh() ? 2 : 0;
                sNoCloseButtonInsets = new Insets(v, 4, v, 4);
            }

            setMargin(fCloseButton.isVisible() ? sButtonInsets : sNoCloseButtonInsets);
        }

        /**
         * On the Mac the background is painted here. It is a gradient when pressed (with a darker
         * top), when selected, or when under the pointer; otherwise it is the parent's colour. A
         * dark line and a light line then mark the two edges along the bar's direction. The
         * content area is not filled on the Mac, so super paints only the label over this.
         */
        protected void paintComponent(Graphics g) {
            if (PlatformInfo.isMacintosh()) {
                final Graphics2D g2d = (Graphics2D)g.create();

                // Hover is judged from the current pointer position; the mouse listener on the
                // close button only triggers repaints.
                final Point pt = MouseInfo.getPointerInfo().getLocation();
                SwingUtilities.convertPointFromScreen(pt, this);

                if (getModel().isPressed()) {
                    g2d.setPaint(new GradientPaint(0f, 0f, MAC_SELECTED_BACKGROUND_TOP_COLOR.darker(),
                                                   0f, getHeight(), MAC_SELECTED_BACKGROUND_BOTTOM_COLOR));
                } else if (isSelected()) {
                    g2d.setPaint(new GradientPaint(0f, 0f, MAC_SELECTED_BACKGROUND_TOP_COLOR,
                                                   0f, getHeight(), MAC_SELECTED_BACKGROUND_BOTTOM_COLOR));
                } else if (contains(pt)) {
                    g2d.setPaint(new GradientPaint(0f, 0f, Color.WHITE,
                                                   0f, getHeight(), MAC_SELECTED_BACKGROUND_BOTTOM_COLOR));
                } else {
                    g2d.setPaint(getParent().getBackground());
                }
                g2d.fillRect(0, 0, getWidth(), getHeight());

                if (DTDocumentBar.this.getOrientation() == SwingConstants.HORIZONTAL) {
                    g2d.setColor(MAC_LEFT_OR_TOP_BORDER_COLOR);
                    g2d.drawLine(0,0,0, getHeight());
                    g2d.setColor(MAC_RIGHT_OR_BOTTOM_BORDER_COLOR);
                    g2d.drawLine(getWidth()-1, 0, getWidth()-1, getHeight());
                } else {
                    g2d.setColor(MAC_LEFT_OR_TOP_BORDER_COLOR);
                    g2d.drawLine(0,0,getWidth(),0);
                    g2d.setColor(MAC_RIGHT_OR_BOTTOM_BORDER_COLOR);
                    g2d.drawLine(0,getHeight()-1,getWidth(),getHeight()-1);
                }
                g2d.dispose();
            }

            super.paintComponent(g);
        }
        
        /**
         * Mac buttons never paint a border.
         */
        public boolean isBorderPainted() {
            return !PlatformInfo.isMacintosh() && super.isBorderPainted();
        }

        /**
         * Set the DTClient for this button.
         * @param client The DTClient for this button.
         */
        void setClient(DTClient client) {
            // Detaching the old client first keeps a button rebound by objectMoved from listening
            // to two clients.
            if (fClient != null) {
                fClient.removePropertyListener(this);
                fCloseButton.removeActionListener(fClient.getCloseAction());
            }

            if (client != null) {
                client.addPropertyListener(this);
                fCloseButton.setName("CloseDocument" + client.getComponentName());
                fCloseButton.addActionListener(client.getCloseAction());
                // The close button is shown only when the client permits the user to close it.
                fCloseButton.setVisible(client.permitUserClose());
            }

            fClient = client;
        }

        /**
         * Get the DTClient for this button.
         */
        DTClient getClient() {
            return fClient;
        }

        /**
         * Handle property changes.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // Events from a client the button no longer shows are ignored.
            if (fClient != evt.getSource())
                return;

            if (DTClientProperty.PERMIT_USER_CLOSE.toString().equals(evt.getPropertyName())) {
                // The new value of this property must be a Boolean.
                boolean show = ((Boolean)evt.getNewValue()).booleanValue();
                fCloseButton.setVisible(show);
                setMargin(show ? sButtonInsets : sNoCloseButtonInsets);
            }
        }

        /**
         * Get the tool-tip text associated with this button.
         */
        public String getToolTipText() {
            // Don't display tooltip text if the window in which this button is contained
            // is not currently active
            Window window = SwingUtilities.windowForComponent(this);
            if (window != null && !window.isActive())
                return null;

            String text = super.getToolTipText();

            fComputingSize = true;
            Dimension pSize = super.getPreferredSize();
            // Measured without the close button, so the tip also shows when the full text is wider
            // than the button less the close button's width and 4.
            fComputingSize = false;

            // Show the tip only if it differs from the button text or the text is truncated
            return text != null && (!text.equals(getText()) || pSize.width > getWidth() - fCloseButton.getPreferredSize().width - 4) ? text : null;
        }

        /**
         * Return the preferred size of the button.
         */
        public Dimension getPreferredSize() {
            fComputingSize = true;
            Dimension pref = super.getPreferredSize();
            fComputingSize = false;

            // Factor the close button in
            if (fCloseButton.isVisible())
                pref.width += fCloseButton.getPreferredSize().width + 4;

            // Limit us to the bar's max width, less the bar's insets
            if (fOrientation == SwingConstants.VERTICAL || !PlatformInfo.isMacintosh()) {
                Insets insets = DTDocumentBar.this.getInsets();
                // Example: a max width of 200 with bar insets of 2 and 3 caps the button at 195.
                // Horizontal buttons on the Mac are not capped.
                int maxWidth = fMaxWidth - insets.left - insets.right;
                if (pref.width > maxWidth)
                    pref.width = maxWidth;
            }

            if (PlatformInfo.isMacintosh()) {
                // Use a compact height on the Mac
                pref.height = getFontMetrics(getFont()).getHeight() +  getInsets().top + getInsets().bottom;
                // On the Mac the height ends as the font height plus 4.
                pref.height = getFontMetrics(getFont()).getHeight() + 4;
            }
            
            return pref;
        }

        /**
         * Return the maximum size of the button.
         */
        public Dimension getMaximumSize() {
            fComputingSize = true;
            Dimension max = super.getMaximumSize();
            fComputingSize = false;

            // A Y-axis BoxLayout widens children up to their maximum width, so a large value lets
            // buttons in a vertical bar fill its width.
            max.width = 10000;
            return max;
        }

        /**
         * Return the minimum size of the button, computed without the close button.
         */
        public Dimension getMinimumSize() {
            // See getTruePreferredWidth which uses this technique as well
            fComputingSize = true;
            Dimension min = super.getMinimumSize();
            fComputingSize = false;

            return min;
        }

        /**
         * Return the true preferred width of the button (not limited by the width of
         * the bar).  This is the extent that the button wants to be;
         * if it is its "max" extent, then it is not a truncated button
         */
        int getTruePreferredWidth() {
            fComputingSize = true;
            int width = super.getPreferredSize().width;
            fComputingSize = false;

            return width;
        }

        /**
         * Return the text with which the button is labeled.
         */
        public String getText() {
            String text = super.getText();

            // The asterisk is added only while measuring, and only if the text lacks one. The
            // measured text then always ends in '*', so the width does not change when the dirty
            // marker appears.
            if (fComputingSize && fClient != null && fClient.appendsAsteriskWhenDirty() &&
                text != null && text.length() > 0 && text.charAt(text.length() - 1) != '*')
                text += '*';

            return text;
        }

        /**
         * Return the number of components.
         * @return the number of components.
         */
        public int getComponentCount() {
            // While fComputingSize is set, the button reports no children, so the close button is
            // left out of the look-and-feel's size computation. getText may also append the dirty
            // asterisk. Each size method sets the flag only around its super call.
            if (fComputingSize)
                return 0;

            return super.getComponentCount();
        }

        /**
         * Lay out the close button.
         */
        public void doLayout() {
            int w = getWidth();
            int h = getHeight();

            // Position the close button at left or right, as appropriate
            int bw = fCloseButton.getPreferredSize().width + 4;
            // The close button sits 2 pixels in from the edge and from the top and bottom. Example
            // with a button 120 wide and a close button 12 wide: on the right it spans x 102 to
            // 118; on the left it spans x 2 to 14.
            if (sButtonsAtLeft)
                fCloseButton.setBounds(2, 2, bw - 4, h - 4);
            else
                fCloseButton.setBounds(w - bw - 2, 2, bw, h - 4);
        }

        /**
         * Clean up the button.
         */
        void cleanup() {
            // Releases the client's listener and close action before disposing of the button.
            setClient(null);
            MJUtilities.dispose(this);
        }

        /**
         * Set if being dragged.
         * @param isBeingDragged Set to true if being dragged.
         */
        void setBeingDragged(boolean isBeingDragged) {
            fBeingDragged = isBeingDragged;
            // A disarmed button does not fire when the drag's release arrives, and fly-over is off
            // while it moves.
            getModel().setArmed(!isBeingDragged);
            setFlyOverAppearance(!isBeingDragged);
        }

        /**
         * Process mouse events.
         */
        public void processMouseEvent(MouseEvent e) {
            // Entering events are dropped while dragged so the moving button does not pick up
            // rollover again.
            if (fBeingDragged && e.getID() == MouseEvent.MOUSE_ENTERED)
                return;

            super.processMouseEvent(e);
        }

        /**
         * Set the text.
         * @param s The text.
         */
        public void setText(String s) {
            super.setText(s);
            // A text change changes the preferred width, so the bar is laid out again.
            DTDocumentBar.this.revalidate();
            DTDocumentBar.this.repaint();
            // For the case of a vertical bar, we need to revalidate the
            // container so that its width will be adjusted
            if (fOrientation == SwingConstants.VERTICAL) {
                fContainer.revalidate();
                fContainer.repaint();
            }
        }
    }

    /*
     * Tweak the background a little so that the close and icon buttons stand out some.
     */
    private static Color tweakBackground(Color color) {
        // This is a one-entry cache of the last input and its result. Very bright colours are
        // darkened by 10%; on the Mac the same applies from 0.75 up. Other colours are brightened
        // by 7%, and saturation is always cut to 70%. Example: brightness 0.95 becomes 0.855;
        // brightness 0.5 becomes 0.535.
        if (!color.equals(sLastColorToTweak)) {
            sLastColorToTweak = color;
            float [] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
            if (hsb[2] >= .9f || (PlatformInfo.isMacintosh() && hsb[2] >= .75f)) {
                hsb[2] *= .9f;
            } else {
                hsb[2] *= 1.07f;
            }

            hsb[1] *= .7f;
            sLastTweakedColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        }
        return sLastTweakedColor;
    }

    private class GroupHeader extends MJPanel {

        DTGroup fGroup;


        /**
         * A header for an untitled group stays empty apart from its border; only titled groups get
         * the title, undock and close buttons.
         */
        GroupHeader(DTGroup group) {
            fGroup = group;
            String title = group.getTitle();
            setName(title + "Header");
            addMouseListener(fHeaderMouseListener);

            setLayout(new BorderLayout());
            setBorder();

            if (title != null) {
                MJButton button = new MJButton(group.getTitle(), group.getSmallIcon());
                button.setFocusTraversable(false);
                button.setFlyOverAppearance(true);
                button.setDefaultCapable(false);
                button.setFont(button.getFont().deriveFont(Font.BOLD));
                // Eliminate horizontal gaps
                button.setMargin(new Insets(0, 0, 0, 0));
                button.addMouseListener(fHeaderMouseListener);
                button.addActionListener(group.getSelectAction());
                if (sButtonsAtLeft)
                    button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
                add(button, BorderLayout.CENTER);
                Box box = Box.createHorizontalBox();
                box.add(Box.createHorizontalStrut(4));
                MJButton undock = new DTTitleButton(1);
                configureUndockCloseButton(undock);
                undock.addActionListener(group.getUndockAction());
                undock.setToolTipText(group.getUndockAction().getTip());
                undock.setName(group.getUndockAction().getValue("ComponentName") + "Button");
                MJButton close = new DTTitleButton(5);
                configureUndockCloseButton(close);
                close.addActionListener(group.getCloseDockedAction());
                close.setToolTipText(group.getCloseDockedAction().getTip());
                close.setName(group.getCloseAction().getValue("ComponentName") + "Button");
                // On the Mac close comes before undock, and with the close buttons at the left the
                // box goes on the west side.
                if (PlatformInfo.isMacintosh()) {
                    box.add(close);
                    box.add(undock);
                } else {
                    box.add(undock);
                    box.add(close);
                }
                if (sButtonsAtLeft)
                    box.add(Box.createHorizontalStrut(4));
                add(box, sButtonsAtLeft ? BorderLayout.WEST : BorderLayout.EAST);
            }

            setAlignmentX(LEFT_ALIGNMENT);
        }


        void setBorder() {
            if (fOrientation == SwingConstants.VERTICAL)
                setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 1));
            else
                setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));
        }


        void updateOrientation() {
            setBorder();
        }


        void configureUndockCloseButton(MJButton button) {
            button.setMargin(sUndockCloseInsets);
            if (PlatformInfo.isMacintosh()) {
                button.setBorderPainted(false);
            } else {
                button.setFlyOverAppearance(true);
            }
        }


        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            if (fOrientation == SwingConstants.VERTICAL) {
                Insets insets = DTDocumentBar.this.getInsets();
                int maxWidth = fMaxWidth - insets.left - insets.right;
                if (pref.width > maxWidth)
                    pref.width = maxWidth;
            }

            return pref;
        }
    }

    // Use our own separator implementation so that we can include insets in our preferred size
    class BorderedSeparator extends JSeparator {
        /**
         * Adds the border insets so the empty borders set in configureEndSeparator widen the
         * separator. Example: a horizontal bar's border of 3 on each side adds 6 to the width.
         */
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            Insets insets = getInsets();
            pref.width += insets.left + insets.right;
            pref.height += insets.top + insets.bottom;
            return pref;
        }
    }

    /*
     * Return true if the document bar wants to handle this mouse event.
     * @return true if the document bar wants to handle this mouse event.
     */
    static boolean wantsToHandle(MouseEvent e) {
        Component component = e.getComponent();
        // True for a document button or for a child of one, which is its close button.
        return component instanceof DocumentButton || component.getParent() instanceof DocumentButton;
    }

    /**
     * Mouse listener for dealing with context menu popups.
     */
    private class ContextMouseListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            checkContextTrigger(e);
        }


        public void mouseReleased(MouseEvent e) {
            checkContextTrigger(e);
        }


        void checkContextTrigger(MouseEvent e) {
            // The popup trigger is checked on both press and release, because platforms report it
            // on different events.
            if (e.isPopupTrigger()) {
                Point point = SwingUtilities.convertPoint(e.getComponent(), e.getX(), e.getY(), DTDocumentBar.this);
                // No menu for triggers whose point falls outside the bar.
                if (DTDocumentBar.this.contains(point)) {
                    showMenu(e);
                    e.consume();
                }
            }
        }

        void showMenu(MouseEvent e) {
            Component component = (Component)e.getSource();

            MJPopupMenu menu = new MJPopupMenu();
            menu.setCleanupUponClose(true);

            if (fNewDocumentButton != null) {
                menu.add(fNewDocumentButton.getAction());
                menu.addSeparator();
            }

            boolean addsep = false;

            Action closeall = fContainer.getCloseAllAction();
            // A TargetedAction is listed only while it has a target; any other action is always
            // listed.
            if (!(closeall instanceof TargetedAction) || ((TargetedAction)closeall).hasAnyTargets()) {
                ChildAction closeallChild = new ChildAction(fContainer.getCloseAllAction());
                closeallChild.setName(fContainer.getDesktop().getString("action.CloseAll"));
                menu.add(closeallChild);
                addsep = true;
            }

            Action closeselect = fContainer.getCloseSelectAction();
            if (!(closeselect instanceof TargetedAction) || ((TargetedAction)closeselect).hasAnyTargets()) {
                menu.add(closeselect);
                addsep = true;
            }

            if (addsep)
                menu.addSeparator();

            if (fMultipleGroups) {
                // Provide the user with access to the bar positioning action
                JComponent[] posActions = createPositionMenuItems();
                for (JComponent posAction : posActions) {
                    menu.add(posAction);
                }
            }
            else {
                if (!fGroups.isEmpty()) {
                    Action alphabetize = getAlphabetizeAction();
                    if (alphabetize != null)
                        menu.add(new MJCheckBoxMenuItem(alphabetize));
                }

                MJMenu positionMenu = new MJMenu(fContainer.getDesktop().getString("menu.BarPosition"));
                // Provide the user with access to the bar positioning action
                JComponent[] posActions = createPositionMenuItems();
                for (JComponent posAction : posActions) {
                    positionMenu.add(posAction);
                }
                menu.add(positionMenu);
            }

            menu.show(component, e.getX(), e.getY());
        }

        JComponent[] createPositionMenuItems() {
            // The hide option is offered only when the window's menu bar has the desktop menu
            Window window = SwingUtilities.windowForComponent(DTDocumentBar.this);
            boolean allow = window instanceof JFrame && ((JFrame)window).getJMenuBar() != null &&
                            DTMenuBar.findMenu(((JFrame)window).getJMenuBar(), DTMenuMergeTag.DESKTOP) != null;

            // There are four position items, or six with a separator and the hide item.
            JComponent[] options = new JComponent[allow ? 6 : 4];

            ButtonGroup group = new ButtonGroup();
            options[0] = new MJRadioButtonMenuItem(fContainer.getBarToNorthAction());
            group.add((AbstractButton)options[0]);
            options[1] = new MJRadioButtonMenuItem(fContainer.getBarToSouthAction());
            group.add((AbstractButton)options[1]);
            options[2] = new MJRadioButtonMenuItem(fContainer.getBarToEastAction());
            group.add((AbstractButton)options[2]);
            options[3] = new MJRadioButtonMenuItem(fContainer.getBarToWestAction());
            group.add((AbstractButton)options[3]);

            if (allow) {
                options[4] = new JSeparator();
                options[5] = new MJRadioButtonMenuItem(fContainer.getBarHideAction());
                group.add((AbstractButton)options[5]);
            }

            return options;
        }
    }

    /**
     * Handle right mouse button on buttons.
     */
    private class ButtonMouseListener extends ContextMouseListener {

        public void mousePressed(MouseEvent evt) {
            // Tracked so clientSelected does not scroll to another button while this one is
            // pressed.
            fPressedButton = (DocumentButton)evt.getSource();
            
            super.mousePressed(evt);
        }

        public void mouseReleased(MouseEvent evt) {
            fPressedButton = null;
            
            super.mouseReleased(evt);
        }

        void showMenu(MouseEvent e) {
            DocumentButton button = (DocumentButton)e.getSource();
            DTClient client = button.fClient;
            // Items are collected in a DTMenu so the client's context menu can be merged in, then
            // moved into the popup. The tags mark submenus for that merge.
            DTMenu dtMenu = new DTMenu("");

            if (fNewDocumentButton != null) {
                dtMenu.add(fNewDocumentButton.getAction());
                dtMenu.addSeparator();
            }

            boolean addsep = false;

            if (client.permitUserUndock()) {
                dtMenu.add(client.getUndockAction());
                addsep = true;
            }

            if (client.permitUserClose()) {
                dtMenu.add(client.getCloseAction());
                addsep = true;
            }

            Action closeallExcept = fContainer.getCloseAllExceptAction(client);
            if (!(closeallExcept instanceof TargetedAction) || ((TargetedAction)closeallExcept).hasAnyTargets()) {
                dtMenu.add(closeallExcept);
                addsep = true;
            }

            Action closeall = fContainer.getCloseAllAction();
            if (!(closeall instanceof TargetedAction) || ((TargetedAction)closeall).hasAnyTargets()) {
                ChildAction closeallChild = new ChildAction(fContainer.getCloseAllAction());
                closeallChild.setName(fContainer.getDesktop().getString("action.CloseAll"));
                dtMenu.add(closeallChild);
                addsep = true;
            }

            Action closeselect = fContainer.getCloseSelectAction(client);
            if (!(closeselect instanceof TargetedAction) || ((TargetedAction)closeselect).hasAnyTargets()) {
                dtMenu.add(closeselect);
                addsep = true;
            }

            if (addsep)
                dtMenu.addSeparator();

            DTGroup group = client.getGroup();
            if (group.permitUserDocumentBarReordering()) {
                dtMenu.add(new MJCheckBoxMenuItem(group.getAlphabetizeAction()));

                Object arg[] = {client.getShortTitle()};
                MJMenu moveMenu = new MJMenu(MessageFormat.format(fContainer.getDesktop().getString("menu.MoveThisOnBar"), arg));
                Action[] moveActions = getDocumentMoveActions(client);
                for (Action moveAction : moveActions) {
                    moveMenu.add(moveAction);
                }
                dtMenu.add(moveMenu);
                DTMenuMergeTag.MOVE_ON_BAR.setTag(moveMenu);
            }

            MJMenu positionMenu = new MJMenu(fContainer.getDesktop().getString("menu.BarPosition"));
            // Provide the user with access to the bar positioning action
            JComponent[] posActions = createPositionMenuItems();
            for (JComponent posAction : posActions) {
                positionMenu.add(posAction);
            }
            dtMenu.add(positionMenu);
            DTMenuMergeTag.BAR_POSITION.setTag(positionMenu);

            JMenu contextMenu = client.getContextMenu();
            if (contextMenu != null)
                dtMenu.merge(contextMenu);

            MJPopupMenu menu = new MJPopupMenu();
            menu.setCleanupUponClose(true);
            Component[] components = dtMenu.getMenuComponents();
            for (Component component : components) {
                menu.add(component);
            }

            menu.show(button, e.getX(), e.getY());
        }

        public void mouseClicked(MouseEvent evt) {
            if (SwingUtilities.isMiddleMouseButton(evt)) {
                // Close the document
                DocumentButton button = (DocumentButton)evt.getSource();
                DTClient client = button.fClient;
                if (client.permitUserClose()) {
                    // A middle click runs the close action as if the close button were pressed,
                    // and only when the client permits closing.
                    ActionEvent actionEvent = new ActionEvent(button, 0, "Close", evt.getModifiers());
                    client.getCloseAction().actionPerformed(actionEvent);
                }
            }
        }
    }

    /**
     * Handle right mouse button on headers.
     */
    private class HeaderMouseListener extends ContextMouseListener {

        void showMenu(MouseEvent e) {
            Component component = (Component)e.getSource();
            // The source is the header itself or its title button.
            GroupHeader header = (GroupHeader)(component instanceof GroupHeader ? component :
                                 SwingUtilities.getAncestorOfClass(GroupHeader.class, component));

            if (header == null)
                return;

            DTGroup group = header.fGroup;

            MJPopupMenu menu = new MJPopupMenu();
            menu.setCleanupUponClose(true);

            String title = group.getTitle();
            // An untitled group gets only alphabetize and the bar position items.
            if (title != null) {
                menu.add(group.getUndockAction());
                menu.add(group.getCloseDockedAction());
                menu.addSeparator();
            }

            menu.add(new MJCheckBoxMenuItem(group.getAlphabetizeAction()));

            if (title != null) {
                Object arg[] = {title};
                MJMenu moveMenu = new MJMenu(MessageFormat.format(fContainer.getDesktop().getString("menu.MoveThisOnBar"), arg));
                Action[] moveActions = getGroupMoveActions(group);
                for (Action moveAction : moveActions) {
                    moveMenu.add(moveAction);
                }
                menu.add(moveMenu);
            }

            MJMenu positionMenu = new MJMenu(fContainer.getDesktop().getString("menu.BarPosition"));
            // Provide the user with access to the bar positioning action
            JComponent[] posActions = createPositionMenuItems();
            for (JComponent posAction : posActions) {
                positionMenu.add(posAction);
            }
            menu.add(positionMenu);

            menu.show(component, e.getX(), e.getY());
        }
    }

    private String getMoveLabel(int move) {
        switch (move) {
            case MOVE_BACK:
                return fOrientation == SwingConstants.VERTICAL ? fContainer.getDesktop().getString("menuitem.Up") :
                    fContainer.getDesktop().getString("menuitem.Left");
            case MOVE_AHEAD:
                return fOrientation == SwingConstants.VERTICAL ? fContainer.getDesktop().getString("menuitem.Down") :
                    fContainer.getDesktop().getString("menuitem.Right");
            case MOVE_TO_BEGIN:
                return fOrientation == SwingConstants.VERTICAL ? fContainer.getDesktop().getString("menuitem.ToTop") :
                    fContainer.getDesktop().getString("menuitem.ToBeginning");
            case MOVE_TO_END:
                return fOrientation == SwingConstants.VERTICAL ? fContainer.getDesktop().getString("menuitem.ToBottom") :
                    fContainer.getDesktop().getString("menuitem.ToEnd");
        }
        return null;
    }

    private Icon getMoveIcon(int move) {
        switch (move) {
            case MOVE_BACK:
                if (fOrientation == SwingConstants.VERTICAL) {
                    if (sMoveUpIcon == null) {
                        sMoveUpIcon = DTUtilities.createContrastingIcon(MoveIcon.MOVE_UP.getIcon());
                    }
                    return sMoveUpIcon;
                }
                else {
                    if (sMoveLeftIcon == null) {
                        sMoveLeftIcon = DTUtilities.createContrastingIcon(MoveIcon.MOVE_LEFT.getIcon());
                    }
                    return sMoveLeftIcon;
                }
            case MOVE_AHEAD:
                if (fOrientation == SwingConstants.VERTICAL) {
                    if (sMoveDownIcon == null) {
                        sMoveDownIcon = DTUtilities.createContrastingIcon(MoveIcon.MOVE_DOWN.getIcon());
                    }
                    return sMoveDownIcon;
                }
                else {
                    if (sMoveRightIcon == null) {
                        sMoveRightIcon = DTUtilities.createContrastingIcon(MoveIcon.MOVE_RIGHT.getIcon());
                    }
                    return sMoveRightIcon;
                }
            case MOVE_TO_BEGIN:
                if (fOrientation == SwingConstants.VERTICAL) {
                    if (sMoveToTopIcon == null) {
                        sMoveToTopIcon = DTUtilities.createContrastingIcon(MoveIcon.MOVE_TOP.getIcon());
                    }
                    return sMoveToTopIcon;
                }
                else {
                    if (sMoveToBeginIcon == null) {
                        sMoveToBeginIcon = DTUtilities.createContrastingIcon(MoveIcon.MOVE_BEGIN.getIcon());
                    }
                    return sMoveToBeginIcon;
                }
            case MOVE_TO_END:
                if (fOrientation == SwingConstants.VERTICAL) {
                    if (sMoveToBottomIcon == null) {
                        sMoveToBottomIcon = DTUtilities.createContrastingIcon(MoveIcon.MOVE_BOTTOM.getIcon());
                    }
                    return sMoveToBottomIcon;
                }
                else {
                    if (DTDocumentBar.sMoveToEndIcon == null) {
                        DTDocumentBar.sMoveToEndIcon = DTUtilities.createContrastingIcon(MoveIcon.MOVE_END.getIcon());
                    }
                    return sMoveToEndIcon;
                }
        }
        return null;
    }

    /**
     * Ctrl+Alt with the arrow keys along the bar's axis; the page keys move to the beginning or
     * end in both orientations.
     */
    private KeyStroke getMoveAccelerator(int move, int orientation)
    {
        if (orientation == SwingConstants.VERTICAL) {
            switch (move) {
                case MOVE_BACK:
                    return KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_AHEAD:
                    return KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_TO_BEGIN:
                    return KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_TO_END:
                    return KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
            }
        }
        else {
            switch (move) {
                case MOVE_BACK:
                    return KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_AHEAD:
                    return KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_TO_BEGIN:
                    return KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_TO_END:
                    return KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
            }
        }
        return null;
    }

    private class MoveDocumentAction extends MJAbstractAction {

        DTGroup fGroup;

        int fFromIndex;

        int fToIndex;


        MoveDocumentAction(DTGroup group, int move, int from, int to, boolean enable) {
            fGroup = group;
            setName(getMoveLabel(move));

            putValue(Action.SMALL_ICON, DTDocumentBar.this.getMoveIcon(move));
            // The key that HypotheticalMoveAction looks for among the move actions.
            putValue(Action.ACCELERATOR_KEY, getMoveAccelerator(move, fOrientation));
            setEnabled(enable);
            fFromIndex = from;
            fToIndex = to;
        }


        public void actionPerformed(ActionEvent e) {
            // Alphabetization is switched off before the move, as a manual order replaces it.
            fGroup.setAlphabetizeDocuments(false);
            fGroup.getDockedDocuments().move(fFromIndex, fToIndex);
        }
    }

    private class HypotheticalMoveAction extends MJAbstractAction {

        int iMoveID;

        int iOrientation;


        HypotheticalMoveAction(int moveID, int iOrientation) {
            this.iOrientation = iOrientation;
            setName("move" + Integer.toString(moveID) + Integer.toString(iOrientation));

            putValue(Action.ACCELERATOR_KEY, getMoveAccelerator(moveID, iOrientation));
        }


        /**
         * Acts only when the bar's orientation matches. It then runs the first enabled move action
         * for the selected document whose accelerator equals this one's.
         */
        public void actionPerformed(ActionEvent e) {
            if (iOrientation != -1 && iOrientation != fOrientation)
                return;

            Object stroke = getValue(Action.ACCELERATOR_KEY);
            Action[] actions = getDocumentMoveActions();
            for (Action action : actions) {
                if (action.isEnabled() && stroke.equals(action.getValue(Action.ACCELERATOR_KEY))) {
                    action.actionPerformed(e);
                    break;
                }
            }

            // Swallow the next release of the Alt key so that the menu bar doesn't react to it
            if ((((KeyStroke)stroke).getModifiers() & KeyEvent.ALT_MASK) != 0) {
                // Removes itself on the first Alt release and consumes that release.
                KeyEventDispatcher dispatcher = new KeyEventDispatcher() {

                    public boolean dispatchKeyEvent(KeyEvent e) {
                        if (e.getID() != KeyEvent.KEY_RELEASED || e.getKeyCode() != KeyEvent.VK_ALT)
                            return false;

                        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);

                        return true;
                    }
                };

                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
            }
        }
    }

    private class MoveGroupAction extends MJAbstractAction {

        int fFromIndex;

        int fToIndex;


        MoveGroupAction(int move, int from, int to, boolean enable) {
            setName(getMoveLabel(move));
            putValue(Action.SMALL_ICON, getMoveIcon(move));
            setEnabled(enable);
            fFromIndex = from;
            fToIndex = to;
        }


        public void actionPerformed(ActionEvent e) {
            moveGroup(fFromIndex, fToIndex);
        }
    }

    class ClientIterator implements Iterator<DTClient> {

        Iterator<DTGroup> fGroupIterator;

        Iterator<DTClient> fClientIterator;


        ClientIterator() {
            fGroupIterator = fGroups.iterator();
        }


        public boolean hasNext() {
            while (fClientIterator == null && fGroupIterator.hasNext()) {
                fClientIterator = fGroupIterator.next().getDockedDocuments().iterator();
                if (!fClientIterator.hasNext())
                    fClientIterator = null;
            }
            return fClientIterator != null;
        }


        /**
         * Walks the groups in bar order, fetching a group's documents on demand and dropping the
         * iterator once exhausted so hasNext moves on.
         */
        public DTClient next() {
            if (!hasNext())
                throw new NoSuchElementException();

            DTClient next = fClientIterator.next();
            if (!fClientIterator.hasNext())
                fClientIterator = null;

            return next;
        }


        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * This MouseInputListener takes care of resizing the document bar.
     */
    private class BarResizer extends MouseInputAdapter {

        boolean fIsSizing;

        int fDragEdge = -1;

        int fCurrentCursor = Cursor.DEFAULT_CURSOR;

        int fInitialX;

        int fInitialWidth;

        int fInitialMax;


        public void mousePressed(MouseEvent e) {
            fDragEdge = overEdge(e);
            fIsSizing = fDragEdge != -1;
            if (fDragEdge != -1) {
                // The x position is taken in the container's coordinates, because the bar's own
                // coordinates shift when its west edge moves.
                fInitialX = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(),
                                                        fContainer).x;
                fInitialWidth = DTDocumentBar.this.getWidth();
                fInitialMax = fMaxWidth;
            }
        }


        public void mouseReleased(MouseEvent e) {
            if (fIsSizing) {
                // Ensure that the correct cursor is set
                updateCursor(overEdge(e));

                endSizing();
            }
        }


        public void mouseEntered(MouseEvent e) {
            if (!fIsSizing)
                updateCursor(overEdge(e));
        }


        public void mouseExited(MouseEvent e) {
            if (!fIsSizing)
                updateCursor(-1);
        }


        public void mouseMoved(MouseEvent e) {
            updateCursor(overEdge(e));
        }


        public void mouseDragged(MouseEvent e) {
            if (!fIsSizing)
                return;

            int currentX = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), fContainer).x;
            int diffX = currentX - fInitialX;
            int newWidth = fInitialWidth;
            int newMax = fMaxWidth;

            // Dragging the west edge to the left widens the bar.
            if (fDragEdge == SwingConstants.WEST)
                newWidth -= diffX;
            else
                newWidth += diffX;

            // Narrowing lowers the max to the new width, but not below MINIMUM_WIDTH; widening
            // raises it. Example with max 200: dragging to 50 gives 64, and dragging to 260 gives
            // 260.
            if (newWidth < fMaxWidth) {
                newMax = newWidth;
                // Ensure that we're at least just wide enough to fill with buttons
                if (newMax < MINIMUM_WIDTH)
                    newMax = MINIMUM_WIDTH;
            }
            else if (newWidth > fMaxWidth)
                newMax = newWidth;

            if (newMax != fMaxWidth) {
                fMaxWidth = newMax;
                // Maximum, preferred and minimum sizes of the buttons depend on the
                // max width, which affects our preferred width as well
                revalidateChildren();
                // Revalidate the container so that it picks up the new width
                fContainer.revalidate();
                fContainer.repaint();
            }
        }


        /**
         * Example: initial max 200, max dragged to 300, but the bar laid out at only 250, so the
         * max is trimmed to 250. A bar narrowed to 180 keeps its max of 180.
         */
        private void endSizing() {
            fIsSizing = false;
            fDragEdge = -1;

            int width = DTDocumentBar.this.getWidth();
            int minimum = width < fInitialMax ? fInitialMax : width;

            // Don't leave the max width above both the current width and the initial max width
            if (fMaxWidth > minimum)
                fMaxWidth = minimum;
        }


        /**
         * Over the left or right border, returns WEST or EAST, respectively; otherwise, -1
         */
        int overEdge(MouseEvent e) {
            // Only a vertical bar is resized across its width. The resizable edge is on the side
            // with the wider inset. Example: insets with left 4 and right 0 make x up to 4 the
            // west edge.
            if (fOrientation == SwingConstants.HORIZONTAL)
                return -1;

            Insets insets = getInsets();

            // Choose left edge unless the right is wider
            if (insets.left > insets.right)
                return e.getX() <= insets.left ? SwingConstants.WEST : -1;

            return e.getX() >= DTDocumentBar.this.getWidth()-insets.right ? SwingConstants.EAST : -1;
        }


        void updateCursor(int edge) {
            int cursorType = Cursor.DEFAULT_CURSOR;
            if (edge == SwingConstants.EAST)
                cursorType = Cursor.E_RESIZE_CURSOR;
            else if (edge == SwingConstants.WEST)
                cursorType = Cursor.W_RESIZE_CURSOR;
            if (cursorType != fCurrentCursor) {
                DTDocumentBar.this.setCursor(Cursor.getPredefinedCursor(cursorType));
                fCurrentCursor = cursorType;
            }
        }
    }

    /**
     * This MouseInputListener takes care of resizing the buttons.
     */
    private class ButtonResizer extends MouseInputAdapter {

        boolean fIsSizing;

        List<Integer> fButtonWidths;     // widths of buttons in pixels

        List<Integer> fPreferredWidths;  // preferred widths of buttons in pixels

        int fBelowPreferredCount;  // number of buttons with less than their preferred widths

        int fAboveMinimumCount;    // number of buttons with more than their minimum widths

        int fCurrentCursor = Cursor.DEFAULT_CURSOR;

        int fInitialX;             // initial x location of pointer when the separator is pressed

        int fInitialMax;


        /**
         * Only buttons up to the pressed separator are collected: all buttons of earlier groups,
         * and those before the separator in its own group. The counts decide how a drag distance
         * is shared among them.
         */
        public void mousePressed(MouseEvent e) {
            Component component = (Component)e.getSource();

            fIsSizing = true;

            fButtonWidths = new ArrayList<Integer>();
            fPreferredWidths = new ArrayList<Integer>();
            fBelowPreferredCount = 0;
            fAboveMinimumCount = 0;

            // Populate the widths array with the extents of all buttons of interest
            GroupPanel parent = (GroupPanel)component.getParent();
            for (int i = 0; i < fContentPanel.getComponentCount(); ++i) {
                Component c = fContentPanel.getComponent(i);
                if (c instanceof GroupPanel) {
                    for (int j = 0; j < ((Container)c).getComponentCount(); ++j) {
                        Component b = ((Container)c).getComponent(j);
                        if (b instanceof DocumentButton) {
                            int width = b.getWidth();
                            int prefWidth = ((DocumentButton)b).getTruePreferredWidth();

                            fButtonWidths.add(width);
                            fPreferredWidths.add(prefWidth);

                            if (width < prefWidth)
                                ++fBelowPreferredCount;
                            if (width > MINIMUM_WIDTH)
                                ++fAboveMinimumCount;
                        }
                        if (b == component)
                            break;
                    }
                }
                if (c == parent)
                    break;
            }

            // The x position is taken in bar coordinates, which do not move while the buttons
            // resize.
            fInitialX = SwingUtilities.convertPoint(component, e.getPoint(), DTDocumentBar.this).x;
            fInitialMax = fMaxWidth;
        }


        public void mouseReleased(MouseEvent e) {
            if (fIsSizing) {
                // Ensure that the correct cursor is set
                updateCursor(overSeparator(e));

                endSizing();
            }
        }


        /**
         * This listener is only installed on separators, so entering one always shows the resize
         * cursor.
         */
        public void mouseEntered(MouseEvent e) {
            if (!fIsSizing)
                updateCursor(true);
        }


        public void mouseExited(MouseEvent e) {
            if (!fIsSizing)
                updateCursor(false);
        }


        public void mouseMoved(MouseEvent e) {
            updateCursor(overSeparator(e));
        }


        public void mouseDragged(MouseEvent e) {
            if (!fIsSizing)
                return;

            int currentX = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), DTDocumentBar.this).x;
            int diffX = currentX - fInitialX;
            int newMax;

            // Growing spreads diffX over the buttons below their preferred width. Each pass
            // estimates what newMax would really hand out and raises it by one until that covers
            // the drag. Example: initial max 100, diffX 30, three buttons 100 wide with preferred
            // widths 200, 105 and 200. The start is 110, passes at 110, 111, 112 and 113 hand out
            // 25, 27, 29 and 31, and newMax ends at 114.
            if (diffX > 0) {
                if (fBelowPreferredCount == 0)
                    return;

                // Compute the number of pixels that we'd like to distribute
                newMax = fInitialMax + diffX / fBelowPreferredCount;

                // Estimate what we really will distribute to the buttons, raising the
                // new max until the distributed space covers the drag distance
                int remainder = 0;
                boolean repeat = true;
                while (remainder < diffX && repeat) {
                    repeat = false;
                    remainder = 0;
                    for (int i = 0; i < fButtonWidths.size(); ++i) {
                        int width = fButtonWidths.get(i);
                        int prefWidth = fPreferredWidths.get(i);
                        if (width < prefWidth) {
                            // A button grows at most to its preferred width
                            if (prefWidth <= newMax)
                                remainder += prefWidth - width;
                            else {
                                remainder += newMax - fInitialMax;
                                // A button is limited by the new max, so another pass may be needed
                                repeat = true;
                            }
                        }
                    }
                    ++newMax;
                }
            }
            else {
                // Shrinking takes the drag distance from buttons wider than MINIMUM_WIDTH,
                // lowering newMax until the estimated loss reaches diffX. Example: initial max
                // 150, diffX -40, two buttons 150 wide. The start is 130, one pass loses 40, and
                // newMax ends at 129.
                if (fAboveMinimumCount == 0)
                    return;

                int remainder = 0;
                // Compute the number of pixels that we'd like to steal
                newMax = fInitialMax + diffX / fAboveMinimumCount;

                // Estimate what we really will lose
                while (remainder > diffX && newMax > MINIMUM_WIDTH) {
                    remainder = 0;
                    for (Integer width : fButtonWidths) {
                        if (width > MINIMUM_WIDTH && width > newMax)
                            remainder += newMax - width;
                    }
                    --newMax;
                }

                // Ensure that we're at least min
                if (newMax < MINIMUM_WIDTH)
                    newMax = MINIMUM_WIDTH;
            }

            // The buttons' sizes depend on fMaxWidth, so changing it revalidates every group panel
            // and the bar.
            if (newMax != fMaxWidth) {
                fMaxWidth = newMax;
                revalidateChildren();
                DTDocumentBar.this.revalidate();
                DTDocumentBar.this.repaint();
            }
        }


        private void endSizing() {
            fIsSizing = false;
            fButtonWidths = null;
            fPreferredWidths = null;
            fBelowPreferredCount = 0;
            fAboveMinimumCount = 0;
        }


        boolean overSeparator(MouseEvent e) {
            Point point = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), DTDocumentBar.this);
            Component component = SwingUtilities.getDeepestComponentAt(DTDocumentBar.this, point.x, point.y);
            return component instanceof JSeparator;
        }


        void updateCursor(boolean over) {
            int cursorType = over ? Cursor.E_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR;
            if (cursorType != fCurrentCursor) {
                DTDocumentBar.this.setCursor(Cursor.getPredefinedCursor(cursorType));
                fCurrentCursor = cursorType;
            }
        }
    }

    /**
     * Allows the document bar to be dragged out onto the surface.
     */
    private class BarDragDetector extends DTDragDetector {

        protected String getHint(MouseEvent e) {
            return fContainer.getDesktop().getString("status.ToMoveDocumentBar");
        }


        protected void startDrag(MouseEvent e) {
            // Presses already consumed, for example by a popup, start no bar drag.
            if (e.isConsumed())
                return;

            super.startDrag(e);
            fContainer.startBarDrag((Component)e.getSource());

            // Don't scroll the bar while it is being dragged
            fScroller.setScrollOnMouseOver(false);
        }
    }

    // Called when a drag of the bar has ended
    void barDragEnded() {
        fScroller.setScrollOnMouseOver(true);
    }

    /**
     * Detects drags of document buttons, either within the bar or out of it.
     */
    private class ButtonDragDetector extends DTDragDetector {


        ButtonDragDetector() {
            // The threshold keeps small pointer jitter on a click from starting a button drag.
            fDragThreshold = BUTTON_DRAG_THRESHOLD;
        }


        protected Object getLoad(MouseEvent e) {
            DTClient client = ((DocumentButton)e.getSource()).getClient();
            // A null load means the group forbids reordering, and no button drag starts.
            return client.getGroup().permitUserDocumentBarReordering() ? client : null;
        }


        protected void startDrag(MouseEvent e) {
            if (!(fLoad instanceof DTClient))
                return;

            super.startDrag(e);
            DTClient dragClient = (DTClient)fLoad;
            DocumentButton dragButton = (DocumentButton)e.getSource();
            Point localPoint = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(),
                                                           DTDocumentBar.this);
            // A drag that starts inside the bar reorders live; one that starts outside becomes a
            // container drag of the document.
            if (DTDocumentBar.this.contains(localPoint)) {
                fButtonDragger = new LiveButtonDragger(dragButton, fPressedEvent, e);
            }
            else {
                fContainer.startClientDrag(dragClient, dragButton);
            }
        }


        protected String getHint(MouseEvent e) {
            DTClient client = (DTClient)getLoad(e);
            if (client == null)
                return null;

            // Prohibit move/dock if only one doc is docked and user's not
            // permitted to undock
            if (!client.permitUserUndock() && fContainer.getArrangement() == 1 &&
                fContainer.getDocumentCount() == 1)
                return null;

            Object[] arg = new Object[] {client.getShortTitle()};
            return MessageFormat.format(fContainer.getDesktop().getString("status.ToMoveThisOrButton"), arg);
        }
    }

    /**
     * Base class for button draggers, which move a dragged button within the bar and
     * reorder the documents when the drag ends.
     */
    abstract class ButtonDragger extends MouseInputAdapter implements ChangeListener {

        DTClient fDragClient;

        GroupPanel fGroupPanel;

        DocumentButton fDragButton;

        int fInitialIndex;        // initial location of the dragged button

        int fCurrentIndex;        // current index of the dragged button

        boolean fLockToBar;       // true once the button has been moved within the bar


        /**
         * Construct the dragger, listening for dragged mouse events and notifications of
         * changes of the scroll strip viewport.
         */
        ButtonDragger(DocumentButton button) {
            fDragButton = button;
            fDragClient = button.getClient();
            fGroupPanel = (GroupPanel)button.getParent();
            // The document's position in its group's docked list is also its slot in the group
            // panel.
            fInitialIndex = fDragClient.getGroup().getDockedDocuments().indexOf(fDragClient);
            fCurrentIndex = fInitialIndex;

            fDragButton.addMouseListener(this);
            fDragButton.addMouseMotionListener(this);
            // Scrolling of the strip during the drag is reported to stateChanged.
            fScroller.addViewportChangeListener(this);
        }


        public void mouseDragged(MouseEvent e) {
            Component component = (Component)e.getSource();
            Point pt = SwingUtilities.convertPoint(component, e.getPoint(), fContentPanel);

            // Unless locked to the bar, leaving the content panel turns this into a client drag
            if (fLockToBar || pt.x >= 0 && pt.x <= fContentPanel.getWidth() && pt.y >= 0 && pt.y <= fContentPanel.getHeight()) {
                dragButton(pt.x, pt.y);
            }
            else {
                // abortDrag restores the initial index first, so the list is not reordered before
                // the container drag starts.
                abortDrag();
                fContainer.startClientDrag(fDragClient, (Component)e.getSource());
            }
        }


        abstract void dragButton(int x, int y);


        public void mouseReleased(MouseEvent e) {
            // A release that opens a popup does not end the drag.
            if (!e.isPopupTrigger() && !MJUtilities.isPopupSuccesor(e))
                endDrag();
        }


        /**
         * Called from every list and group notification of the bar, because those change the child
         * indices the dragger relies on.
         */
        void abortDrag() {
            // Cause endDrag to have no impact on the client collection layout
            fCurrentIndex = fInitialIndex;
            endDrag();
        }

        /**
         * Method called upon the ceasing of a button drag to uninstall the dragger and, if the
         * button was moved, to move the dragged client.
         */
        void endDrag() {
            // Cleared before the list move, so the objectMoved notification it triggers finds no
            // dragger and does not end this one a second time.
            fButtonDragger = null;

            if (fInitialIndex != fCurrentIndex) {
                DTGroup group = fDragClient.getGroup();
                group.getDockedDocuments().move(fInitialIndex, fCurrentIndex);

                group.setAlphabetizeDocuments(false);
            }

            fDragButton.removeMouseListener(this);
            fDragButton.removeMouseMotionListener(this);

            fScroller.removeViewportChangeListener(this);
        }
    }

    /**
     * This implementation of ButtonDragger, dedicated to live dragging, is installed when it is
     * determined that a drag occurs local to a given bar.
     */
    class LiveButtonDragger extends ButtonDragger {

        int fInitialCoord;         // original x/y position of mouse on drag initiation

        int fLowerLimit;           // lowest x/y point that the top-left corner of button can attain

        /**
         * Separators double as handles for resizing the buttons.
         */
        int fUpperLimit;           // highest x/y point that the top-left corner of button can attain

        Rectangle fInitialBounds;

        Rectangle fViewRect;

        JSeparator fDragSeparator; // the separator which precedes the button


        /**
         * The constructor shifts the button to the drag layer, so that it is above all buttons.
         */
        LiveButtonDragger(DocumentButton button, MouseEvent pressEvent, MouseEvent dragEvent) {
            super(button);

            // A disarmed button does not fire on the release that ends the drag; see
            // setBeingDragged.
            fDragButton.setBeingDragged(true);

            Point point = SwingUtilities.convertPoint((Component)pressEvent.getSource(), pressEvent.getPoint(),
                                                      fContentPanel);
            fInitialCoord = fOrientation == SwingConstants.VERTICAL ? point.y : point.x;
            fInitialBounds = button.getBounds();

            // The lower-limit of the first button is just past the first separator in the group
            // The upper-limit of the last button is just within the terminal end-separator
            if (fOrientation == SwingConstants.VERTICAL) {
                fLowerLimit = fGroupPanel.getComponent(1).getY() + fGroupPanel.getY();
                fUpperLimit = fGroupPanel.getY() + fGroupPanel.getHeight() - fInitialBounds.height - 2;
            }
            else {
                fLowerLimit = fGroupPanel.getComponent(1).getX() + fGroupPanel.getX();
                // Example: a group panel at x 100 and 400 wide, with a button 80 wide, lets the
                // button's left edge reach 418.
                fUpperLimit = fGroupPanel.getX() + fGroupPanel.getWidth() - fInitialBounds.width - 2;
            }

            // No layout for the duration of the drag
            fContentPanel.fSuppressLayout = true;
            fGroupPanel.fSuppressLayout = true;

            // The button's bounds were relative to its group panel. The drag layer belongs to the
            // content panel, so the bounds are shifted into its coordinates.
            fInitialBounds.x += fGroupPanel.getX();
            fInitialBounds.y += fGroupPanel.getY();
            // The preceding separator stays in the group panel. endDrag puts the button back right
            // after it.
            int separatorIndex = 2 * fCurrentIndex + (fMultipleGroups ? 1 : 0);
            fDragSeparator = (JSeparator)fGroupPanel.getComponent(separatorIndex);

            // Set to top layer for unobstructed view
            fContentPanel.add(fDragButton, JLayeredPane.DRAG_LAYER);
            // Adding the button to the drag layer removes it from its group panel, which moves
            // every later child one index down.
            fDragButton.setBounds(fInitialBounds);

            // fViewRect is the baseline stateChanged compares against. It must be set before the
            // initial drag event is handled.
            fViewRect = fScroller.getViewRect();

            // With the dragger installed, handle the drag event that
            // installed the dragger
            mouseDragged(dragEvent);
        }


        /**
         * Layout is enabled again before the children are restored. The separator goes back at the
         * initial slot and the button right after it, which returns the panel to its pre-drag
         * child order. super.endDrag then moves the list, and objectMoved shifts actions and
         * clients along the buttons, so the components themselves never need reordering.
         */
        void endDrag() {
            fContentPanel.fSuppressLayout = false;
            fGroupPanel.fSuppressLayout = false;

            int separatorIndex = 2 * fInitialIndex + (fMultipleGroups ? 1 : 0);
            fGroupPanel.remove(fDragSeparator);
            fGroupPanel.add(fDragSeparator, separatorIndex++);

            // We can now add the button back after the separator
            fGroupPanel.add(fDragButton, separatorIndex);

            fDragButton.setBeingDragged(false);
            super.endDrag();
        }


        /**
         * Moves the dragged button to the pointer, clamped to the group's limits, and swaps it
         * with at most one neighbour per call. The group panel's child order is never changed
         * during the drag; only locations change, and fCurrentIndex tracks the slot the button now
         * shows in. The dragged button was moved into the drag layer, so every separator-button
         * pair after its initial slot sits one child earlier than 2 * slot + header.
         */
        void dragButton(int pointX, int pointY) {
            int nextX = fInitialBounds.x;
            int nextY = fInitialBounds.y;

            int diff, sign;

            // The + 1 selects the button of the pair rather than its separator.
            if (fOrientation == SwingConstants.VERTICAL) {
                diff = pointY - fInitialCoord;
                // Keep the button within the lower and upper limits
                nextY += diff;
                // Saved before the loop overwrites it; the moved document's select action ends up
                // on the last button visited.
                if (diff > 0) {
                    if (nextY > fUpperLimit)
                        nextY = fUpperLimit;
                }
                else if (nextY < fLowerLimit)
                    nextY = fLowerLimit;

                sign = nextY >= fDragButton.getY() ? 1 : -1;
            }
            else {
                diff = pointX - fInitialCoord;
                // Keep the button within the lower and upper limits
                nextX += diff;
                if (diff > 0) {
                    if (nextX > fUpperLimit)
                        nextX = fUpperLimit;
                }
                else if (nextX < fLowerLimit)
                    nextX = fLowerLimit;

                sign = nextX >= fDragButton.getX() ? 1 : -1;
            }

            fDragButton.setLocation(nextX, nextY);

            // Forward Pass
            if (sign > 0) {
                // Index of the next separator-button pair
                int index = 2 * fCurrentIndex + (fMultipleGroups ? 1 : 0);
                // The dragged button has been taken out of the group panel, so indices
                // from its initial position on are shifted by one
                if (fCurrentIndex >= fInitialIndex)
                    ++index;

                // If there is no next separator-button pair, no shift is called for
                if (index < fGroupPanel.getComponentCount() - 1) {
                    // The button shown just after the dragged one is in slot fCurrentIndex when
                    // the drag has moved back. Otherwise it is in slot fCurrentIndex + 1, one
                    // child earlier than usual. Example with no header, fInitialIndex 1 and
                    // fCurrentIndex 1: index 3 holds the separator that was child 4. The last
                    // child is the end separator, so index must stay below it.
                    JSeparator next = (JSeparator)fGroupPanel.getComponent(index++);
                    DocumentButton other = (DocumentButton)fGroupPanel.getComponent(index);

                    if (fOrientation == SwingConstants.VERTICAL) {
                        // The swap happens once the dragged button's trailing edge passes the
                        // neighbour's midpoint. The midpoint is shifted by the group panel's
                        // offset because the dragged button lives in content panel coordinates.
                        int adjY = other.getY() + (other.getHeight() >> 1) + fGroupPanel.getY();
                        // See if our bottom has passed the middle of the next button
                        if (nextY + fInitialBounds.height > adjY) {
                            // Shift the other button into the vacated place
                            int otherY = other.getY() - fInitialBounds.height;
                            // The neighbour moves back by exactly the dragged button's height,
                            // into the place the dragged button occupied.
                            other.setLocation(other.getX(), otherY);

                            // Move the separator along with the other button
                            int nextSepY = next.getY() - fInitialBounds.height;
                            next.setLocation(next.getX(), nextSepY);

                            ++fCurrentIndex;
                            // Once a swap has occurred, stay locked to the bar
                            fLockToBar = true;

                            // Repaint the union of the separator and the displaced and dragged buttons
                            fContentPanel.repaint(0, nextX, nextSepY, fInitialBounds.width, fInitialBounds.height +
                                                                                            other.getHeight() + next.getHeight());
                        }
                    }
                    else {
                        int adjX = other.getX() + (other.getWidth() >> 1) + fGroupPanel.getX();
                        if (nextX + fInitialBounds.width > adjX) {
                            // Shift the other button into the vacated place
                            other.setLocation(other.getX() - fInitialBounds.width, other.getY());

                            // Move the separator along with the other button
                            int nextSepX = next.getX() - fInitialBounds.width;
                            next.setLocation(nextSepX, next.getY());

                            ++fCurrentIndex;
                            fLockToBar = true;

                            fContentPanel.repaint(0, nextSepX, nextY, fInitialBounds.width + other.getWidth() +
                                                                      next.getWidth(), fInitialBounds.height);
                        }
                    }
                }
            }
            // Backwards Pass
            else {
                int index = fCurrentIndex - 1;
                // This mirrors the forward case. With fCurrentIndex 2 and fInitialIndex 1, index 1
                // gives child 3: the separator of slot 2, whose button moved back into the vacated
                // place. When fCurrentIndex is at or below fInitialIndex, slot index still sits at
                // its original children.
                int separatorIndex = 2 * index + (fMultipleGroups ? 1 : 0) + (index >= fInitialIndex ? 1 : 0);
                // An index of -1 means the dragged button already shows first in its group.
                if (index >= 0) {
                    JSeparator next = (JSeparator)fGroupPanel.getComponent(separatorIndex++);
                    DocumentButton other = (DocumentButton)fGroupPanel.getComponent(separatorIndex);

                    if (fOrientation == SwingConstants.VERTICAL) {
                        // The swap happens once the dragged button's leading edge passes the
                        // previous button's midpoint, again in content panel coordinates.
                        int adjY = other.getY() + (other.getHeight() >> 1) + fGroupPanel.getY();
                        // See if our top has passed the middle of the previous button
                        if (nextY < adjY) {
                            // Shift the other button into the vacated place
                            int otherY = other.getY() + fInitialBounds.height;
                            other.setLocation(other.getX(), otherY);

                            // Move the separator along with the other button
                            int nextSepY = next.getY() + fInitialBounds.height;
                            next.setLocation(next.getX(), nextSepY);

                            --fCurrentIndex;
                            // Once a swap has occurred, stay locked to the bar
                            fLockToBar = true;

                            // Repaint the union of the separator and the displaced and dragged buttons
                            fContentPanel.repaint(0, nextX, nextSepY - fInitialBounds.height, fInitialBounds.width,
                                                  fInitialBounds.height + other.getHeight() + next.getHeight());
                        }
                    }
                    else {
                        int adjX = other.getX() + (other.getWidth() >> 1) + fGroupPanel.getX();
                        if (nextX < adjX) {
                            // Shift the other button into the vacated place
                            other.setLocation(other.getX() + fInitialBounds.width, other.getY());

                            // Move the separator along with the other button
                            int nextSepX = next.getX() + fInitialBounds.width;
                            next.setLocation(nextSepX, next.getY());

                            --fCurrentIndex;
                            // Once a swap has occurred, stay locked to the bar
                            fLockToBar = true;

                            // Repaint the union of the separator and the displaced and dragged buttons
                            fContentPanel.repaint(0, nextSepX - fInitialBounds.width, nextY, fInitialBounds.width +
                                                                                             other.getWidth() + next.getWidth(), fInitialBounds.height);
                        }
                    }
                }
            }
        }

        public void stateChanged(ChangeEvent e) {
            if (fInitialCoord == -1)
                return;

            Rectangle lastRect = fViewRect;
            // On each scroll the drag is replayed at a point one pixel inside the edge the view
            // moved toward. This lets the button keep swapping while the strip scrolls under a
            // still pointer.
            fViewRect = fScroller.getViewRect();
            // If we haven't actually changed, return
            if (fViewRect.x == lastRect.x && fViewRect.y == lastRect.y)
                return;

            int x, y;

            if (fOrientation == SwingConstants.VERTICAL) {
                // Make x point center for the sake of hit-testing
                x = fViewRect.x + (fViewRect.width >> 1);
                // Adjust the y to fall one point within the direction of traversal
                if (fViewRect.y > lastRect.y)
                    y = fViewRect.y + fViewRect.height - 1;
                else
                    y = fViewRect.y + 1;
            }
            else {
                // Make y point center for the sake of hit-testing
                y = fViewRect.y + (fViewRect.height >> 1);
                // Adjust the x to fall one point within the direction of traversal
                if (fViewRect.x > lastRect.x)
                    x = fViewRect.x + fViewRect.width - 1;
                else
                    x = fViewRect.x + 1;
            }

            dragButton(x, y);
        }
    }

    /**
     * Action allowing the user to adjust widths of buttons.
     */
    private class AdjustWidthAction extends MJAbstractAction {

        AdjustWidthAction() {
            super(fContainer.getDesktop().getString("menu.ButtonWidth"));
        }


        public void actionPerformed(ActionEvent evt) {
            Component component = null;

            // For the horizontal case, we prefer to put the resize handle on the
            // currently selected button, unless it's not completely visible
            if (fOrientation == SwingConstants.HORIZONTAL) {
                DocumentButton button = getSelectedButton();
                if (button != null && isEntirelyVisible(button)) {
                    Container container = button.getParent();
                    // The child after the selected button is its trailing separator: the next
                    // pair's separator or the end separator.
                    for (int i = 0; i < container.getComponentCount() - 1; ++i) {
                        if (container.getComponent(i) == button) {
                            component = container.getComponent(i + 1);
                            break;
                        }
                    }
                }
                else {
                    // The break leaves only the inner loop, so the last group with an entirely
                    // visible separator supplies the handle.
                    for (int i = 0; i < fContentPanel.getComponentCount(); ++i) {
                        Component c = fContentPanel.getComponent(i);
                        if (c instanceof GroupPanel) {
                            for (int j = 0; j < ((Container)c).getComponentCount(); ++j) {
                                Component b = ((Container)c).getComponent(j);
                                if (b instanceof JSeparator && isEntirelyVisible(b)) {
                                    component = b;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Otherwise, use the document bar itself...
            else {
                component = DTDocumentBar.this;
            }

            if (component != null)
                new KeyControlledResizer().activate(component);
        }
    }

    /**
     * The content panel is the scrolled view, so bounds converted into it compare directly with
     * the view rectangle.
     */
    private boolean isEntirelyVisible(Component component) {
        Rectangle viewRect = fScroller.getViewRect();
        Rectangle bounds = component.getBounds();
        return viewRect.contains(SwingUtilities.convertRectangle(component.getParent(), bounds, fContentPanel));
    }

    private class KeyControlledResizer extends KeyControlledDragger {

        protected Cursor getDragCursor() {
            return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        }

        protected Point getDragStartPoint() {
            Point point = new Point(fInvoker.getWidth()/2, fInvoker.getHeight()/2);

            if (fInvoker instanceof DTDocumentBar) {
                // The start point is on the resizing edge, 2 pixels inside the left when the bar
                // is docked east and the right otherwise, converted to screen coordinates.
                point.x = fContainer.getBarPosition() == SwingConstants.EAST ? 2 : fInvoker.getWidth() - 2;
            }

            SwingUtilities.convertPointToScreen(point, fInvoker);
            return point;
        }

        protected Point getNextPoint(Point pt, int direction) {
            // Up and down keys leave the point where it is; only horizontal moves resize.
            if (direction == SwingConstants.NORTH || direction == SwingConstants.SOUTH)
                return pt;

            return super.getNextPoint(pt, direction);
        }
    }
}
