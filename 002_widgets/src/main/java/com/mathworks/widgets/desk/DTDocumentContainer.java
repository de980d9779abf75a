/*
 * Places the docked documents of one DTGroup inside an inner panel whose doLayout runs
 * layoutDocuments, so relayout, which revalidates that panel, is how every change reaches the
 * screen. The group's docked-document list is the shared state: add and remove change it together
 * with the panel's children, and layoutDocuments walks it to place each internal frame according
 * to the arrangement, the tiling and the remembered floating bounds. A DTDocumentBar sits on one
 * side or is hidden, and lazily built actions move or hide it, shrink its tabs and close
 * documents. Drags that begin on the bar are handed to follow.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The area of a document group that holds its docked documents, arranged one of three ways:
 * maximized (the selected document fills the area), tiled (each document in a tile of the
 * tiling's grid) or floating (each document at its own bounds, as cascaded or minimized).
 */
public class DTDocumentContainer extends MJPanel {
    /**
     * Values of fArrangement. layoutDocuments handles MAXIMIZED and TILED by name and treats any
     * other value as floating.
     */
    static final int MAXIMIZED = 1;
    static final int TILED = 2;
    static final int FLOATING = 3;

    /** Hears the changes of the arrangement, of the bar's side and of the number of documents. */
    interface ArrangementListener {
        /**
         * Receives the arrangement constant and the docked count after add, remove,
         * setArrangement, setTiling, cascade, minimizeAll and setBarPosition; hiding the bar,
         * toFront and changes to tab shrinking call no listener.
         */
        void arrangementChanged(DTDocumentContainer container, int currentLayout, int numDocuments);
    }

    /**
     * Offset in pixels between neighbouring documents when they are cascaded or given default
     * floating bounds; the document at index 2 starts at (48, 48).
     */
    private static final int CASCADE_STEP = 24;
    /**
     * Limit given to the bar's setMaxWidth, except while tabs shrink to fit a horizontal bar; then
     * the limit is the container width divided by the document count.
     */
    private static final int BAR_MAX_WIDTH = 200;
    /**
     * Parallel to BAR_SIDES, BAR_ACTION_KEYS and the first four slots of fBarActions: index 0 is
     * north, 1 south, 2 east and 3 west. placeBar looks up fBarPosition here to pick the
     * BorderLayout side.
     */
    private static final int[] BAR_POSITIONS = {SwingConstants.NORTH, SwingConstants.SOUTH, SwingConstants.EAST,
                                                SwingConstants.WEST};
    private static final String[] BAR_SIDES = {BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST,
                                               BorderLayout.WEST};

    private final DTGroup fGroup;
    /**
     * The panel has no layout manager; its overridden doLayout means each revalidate ends in
     * layoutDocuments placing the frames by hand.
     */
    private final MJPanel fDocumentArea = new MJPanel(null) {
        @Override
        public void doLayout() {
            layoutDocuments();
        }
    };
    private final List<ArrangementListener> fArrangementListeners = new ArrayList<ArrangementListener>();
    /**
     * Bounds each document had while floating. They survive switches to other arrangements, so
     * floating again restores them; cascade and minimizeAll overwrite them, and remove drops a
     * document's entry.
     */
    private final Map<DTClient, Rectangle> fFloatingBounds = new HashMap<DTClient, Rectangle>();
    private int fArrangement = MAXIMIZED;
    private Tiling fTiling = new Tiling(2, 1);
    /**
     * The document in front; it is null at first and after the last document is removed.
     */
    private DTClient fSelected;
    private int fBarPosition = SwingConstants.NORTH;
    private boolean fBarHidden;
    private boolean fShrinkTabsToFit;
    private final DTDocumentBar fBar;
    /**
     * Five slots filled on demand by getBarAction, one for each side followed by hiding at index
     * 4; placeBar keeps their selected state in step with where the bar is.
     */
    private final MJAbstractAction[] fBarActions = new MJAbstractAction[BAR_POSITIONS.length + 1];
    private TargetedAction fCloseAllAction;
    private TargetedAction fCloseSelectAction;
    private MJAbstractAction fShrinkAction;

    DTDocumentContainer(DTGroup group) {
        super(new BorderLayout());
        fGroup = group;
        setName(group.getName() + "DocumentContainer");
        add(fDocumentArea, BorderLayout.CENTER);
        fBar = new DTDocumentBar(this, SwingConstants.HORIZONTAL, BAR_MAX_WIDTH, false);
        fBar.addGroup(group);
        placeBar();
        // The keys that move the selected document along the bar work anywhere in the container.
        for (Action action : fBar.getHypotheticalDocumentMoveActions()) {
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);
            // The action serves as its own key in the action map, matching the value put into the
            // input map, so the keystroke resolves to it.
            getActionMap().put(action, action);
        }
    }

    DTDocumentBar getDocumentBar() {
        return fBar;
    }

    private void placeBar() {
        // Removing the bar first keeps it from being added twice when it moves; while it is hidden
        // it simply stays out.
        remove(fBar);
        if (!fBarHidden) {
            for (int i = 0; i < BAR_POSITIONS.length; i++) {
                if (BAR_POSITIONS[i] == fBarPosition) {
                    add(fBar, BAR_SIDES[i]);
                }
            }
        }
        fBar.setOrientation(fBarPosition == SwingConstants.NORTH || fBarPosition == SwingConstants.SOUTH
                            ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        // With the bar shown on the east side, only the action at index 2 shows as selected; while
        // the bar is hidden, only the hide action at index 4 does. Slots not yet created are
        // skipped.
        for (int i = 0; i < fBarActions.length; i++) {
            if (fBarActions[i] != null) {
                fBarActions[i].setSelected(i < BAR_POSITIONS.length ? !fBarHidden && BAR_POSITIONS[i] == fBarPosition
                                                                    : fBarHidden);
            }
        }
        revalidate();
        repaint();
    }

    Desktop getDesktop() {
        return fGroup.getDesktop();
    }

    DTGroup getGroup() {
        return fGroup;
    }

    /** Docks the document in this container, as the last one, and selects it. */
    void add(DTClient client, DTLocation location) {
        // The client readies itself before its frame joins the area. The frame goes in at child
        // index 0, the top of the painting order, and the client is appended to the group's docked
        // list, which alphabetize then reorders.
        client.prepareToShow();
        location.setContainer(fGroup.getInternalFrame());
        DTInternalFrame frame = client.getInternalFrame();
        frame.setBorderType(true);
        fDocumentArea.add(frame, 0);
        fGroup.getDockedDocuments().add(client);
        fGroup.alphabetize();
        setFront(client);
        relayout();
        fireArrangementChanged();
    }

    void remove(DTClient client) {
        int index = fGroup.getDockedDocuments().indexOf(client);
        // A client not docked here is ignored, and no event fires.
        if (index < 0) {
            return;
        }
        fGroup.getDockedDocuments().remove(index);
        fDocumentArea.remove(client.getInternalFrame());
        // Its floating bounds are forgotten, so docking it again starts it from default bounds.
        fFloatingBounds.remove(client);
        if (client.getLocation() != null) {
            client.getLocation().setContainer(null);
        }
        if (fSelected == client) {
            List<DTClient> documents = fGroup.getDockedDocuments();
            // The document that moves into the removed one's place comes to the front, or else the
            // new last one. Removing a selected B from [A, B, C] picks C, removing a selected C
            // picks B, and removing the only document leaves none selected.
            setFront(documents.isEmpty() ? null : documents.get(Math.min(index, documents.size() - 1)));
        }
        relayout();
        fireArrangementChanged();
    }

    int getDocumentCount() {
        return fGroup.getDockedDocuments().size();
    }

    DTClient getSelectedDocument() {
        return fSelected;
    }

    /** Brings the document to the front: the one shown when maximized, the top one when floating. */
    void toFront(DTOccupant occupant, DTContainer.Scope scope) {
        // Occupants not docked here are ignored, and the scope plays no part. Z-order 0 paints the
        // frame over the others when documents float or share a tile, and the bar is told of the
        // choice.
        if (occupant instanceof DTClient && fGroup.getDockedDocuments().contains(occupant)) {
            setFront((DTClient) occupant);
            fDocumentArea.setComponentZOrder(fSelected.getInternalFrame(), 0);
            fBar.clientSelected(fSelected);
            relayout();
        }
    }

    /** The document in front, whose button on the bar shows selected. */
    private void setFront(DTClient client) {
        // Deselecting the previous client's select action first keeps at most one button selected.
        if (fSelected != null) {
            fSelected.getSelectAction().setSelected(false);
        }
        fSelected = client;
        if (client != null) {
            client.getSelectAction().setSelected(true);
        }
    }

    int getArrangement() {
        return fArrangement;
    }

    void setArrangement(int arrangement) {
        // Asking for the current arrangement does nothing and fires no event.
        if (arrangement != fArrangement) {
            fArrangement = arrangement;
            relayout();
            fireArrangementChanged();
        }
    }

    Tiling getTiling() {
        return fTiling;
    }

    /** Tiles the documents by the tiling's grid. */
    void setTiling(Tiling tiling) {
        // The tiling object is kept as given, not copied, and the arrangement becomes TILED with
        // an event even when it already was.
        fTiling = tiling;
        fArrangement = TILED;
        relayout();
        fireArrangementChanged();
    }

    /** Floats the documents, each a step down and right of the one before, the selected one on top. */
    void cascade() {
        List<DTClient> documents = fGroup.getDockedDocuments();
        // Windows take three quarters of the area, at least 200 by 150; an 800 by 600 area gives
        // 600 by 450 windows, with the third at (48, 48). Any bounds remembered earlier are
        // replaced.
        int width = Math.max(fDocumentArea.getWidth() * 3 / 4, 200);
        int height = Math.max(fDocumentArea.getHeight() * 3 / 4, 150);
        for (int i = 0; i < documents.size(); i++) {
            fFloatingBounds.put(documents.get(i), new Rectangle(i * CASCADE_STEP, i * CASCADE_STEP, width, height));
        }
        fArrangement = FLOATING;
        relayout();
        fireArrangementChanged();
    }

    /** Floats the documents reduced to their title bars, side by side along the bottom. */
    void minimizeAll() {
        List<DTClient> documents = fGroup.getDockedDocuments();
        int x = 0;
        for (DTClient document : documents) {
            // Each document gets a strip 160 pixels wide and as tall as its title bar's preferred
            // height, with its bottom on the area's bottom and its top clamped at 0. x grows by
            // 160 each time, so the fourth strip starts at 480.
            int height = document.getInternalFrame().getTitleBar().getPreferredSize().height;
            fFloatingBounds.put(document, new Rectangle(x, Math.max(fDocumentArea.getHeight() - height, 0), 160, height));
            x += 160;
        }
        fArrangement = FLOATING;
        relayout();
        fireArrangementChanged();
    }

    void relayout() {
        // Revalidating the area makes Swing call its doLayout, which runs layoutDocuments.
        fDocumentArea.revalidate();
        fDocumentArea.repaint();
    }

    private void layoutDocuments() {
        if (fShrinkTabsToFit) {
            // Refitting the tabs first keeps the button width matched to the current document
            // count on every layout.
            fitTabs();
        }
        List<DTClient> documents = fGroup.getDockedDocuments();
        int width = fDocumentArea.getWidth();
        int height = fDocumentArea.getHeight();
        List<Rectangle> tiles = fArrangement == TILED ? tileBounds(width, height) : null;
        for (int i = 0; i < documents.size(); i++) {
            DTClient document = documents.get(i);
            DTInternalFrame frame = document.getInternalFrame();
            // Only MAXIMIZED hides title bars; there every frame fills the area, but only the
            // selected one is visible.
            frame.setTitleBarVisible(fArrangement != MAXIMIZED);
            if (fArrangement == MAXIMIZED) {
                frame.setVisible(document == fSelected);
                frame.setBounds(0, 0, width, height);
            } else if (fArrangement == TILED) {
                // Documents past the last tile share it, the selected one on top.
                Rectangle tile = tiles.get(Math.min(i, tiles.size() - 1));
                // With two tiles and three documents, documents 0 and 1 show, while document 2,
                // sharing tile 1, shows only when it is selected.
                frame.setVisible(i < tiles.size() || document == fSelected);
                frame.setBounds(tile);
            } else {
                Rectangle bounds = fFloatingBounds.get(document);
                // A document that has never floated gets the cascade slot for its list index and
                // the area's size, stored so later layouts keep it there.
                if (bounds == null) {
                    bounds = new Rectangle(i * CASCADE_STEP, i * CASCADE_STEP, Math.max(width * 3 / 4, 200),
                                           Math.max(height * 3 / 4, 150));
                    fFloatingBounds.put(document, bounds);
                }
                frame.setVisible(true);
                frame.setBounds(bounds);
            }
            frame.validate();
        }
    }

    /** The tiles of the tiling at this size, row by row; a spanning tile comes at its first cell. */
    private List<Rectangle> tileBounds(int width, int height) {
        // Running sums of the weights give the tile edges: x[c] is the rounded sum of the first c
        // column weights times the width. Rounding the running sum, rather than each width alone,
        // keeps neighbouring tiles edge to edge with no gaps; weights of 0.5 and 0.5 over a width
        // of 801 give edges at 0, 401 and 801. The last edge equals the width only when the
        // weights sum to 1.
        int columns = fTiling.getColumnCount();
        int rows = fTiling.getRowCount();
        int[] x = new int[columns + 1];
        int[] y = new int[rows + 1];
        float sum = 0;
        for (int c = 0; c < columns; c++) {
            sum += fTiling.fColumnWidths[c];
            x[c + 1] = Math.round(sum * width);
        }
        sum = 0;
        for (int r = 0; r < rows; r++) {
            sum += fTiling.fRowHeights[r];
            y[r + 1] = Math.round(sum * height);
        }
        List<Rectangle> tiles = new ArrayList<Rectangle>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                Rectangle cell = new Rectangle(c, r, 1, 1);
                // A cell inside a span takes that span; because setSpan removes overlapping spans,
                // at most one can match.
                for (Rectangle span : fTiling.fSpans) {
                    if (span.contains(c, r)) {
                        cell = span;
                    }
                }
                // Only a span's top-left cell adds a tile, and Math.min cuts a span at the grid's
                // edge. In a 2 by 2 grid where column 0 spans both rows, the tiles are column 0 at
                // full height, then column 1 row 0, then column 1 row 1: three in all.
                if (cell.x == c && cell.y == r) {
                    tiles.add(new Rectangle(x[c], y[r], x[Math.min(c + cell.width, columns)] - x[c],
                                            y[Math.min(r + cell.height, rows)] - y[r]));
                }
            }
        }
        return tiles;
    }

    void addArrangementListener(ArrangementListener listener) {
        fArrangementListeners.add(listener);
    }

    void removeArrangementListener(ArrangementListener listener) {
        fArrangementListeners.remove(listener);
    }

    private void fireArrangementChanged() {
        // The listener list is copied so a listener may add or remove listeners while it is being
        // called.
        for (ArrangementListener listener : new ArrayList<ArrangementListener>(fArrangementListeners)) {
            listener.arrangementChanged(this, fArrangement, getDocumentCount());
        }
    }

    /** The side of the container the document bar is on: SwingConstants NORTH, SOUTH, EAST or WEST. */
    int getBarPosition() {
        return fBarPosition;
    }

    void setBarPosition(int position) {
        // Putting the bar on a side also shows it if it was hidden. A value other than the four
        // sides matches no BorderLayout side, so the bar stays out of the container and turns
        // vertical.
        fBarPosition = position;
        fBarHidden = false;
        placeBar();
        fireArrangementChanged();
    }

    /** Shrinking the tabs to fit, the buttons of a horizontal bar share its width rather than scroll. */
    void setShrinkTabsToFit(boolean shrink) {
        fShrinkTabsToFit = shrink;
        // The toggle action, once created, is updated so its selected state follows calls made
        // from outside it.
        if (fShrinkAction != null) {
            fShrinkAction.setSelected(shrink);
        }
        fitTabs();
    }

    private void fitTabs() {
        int count = getDocumentCount();
        // A horizontal bar in a 900-pixel-wide container with 4 documents lets each button be 225
        // wide, and with 10000 documents the limit bottoms out at 1; a vertical bar, no documents
        // or shrinking turned off restores 200.
        fBar.setMaxWidth(fShrinkTabsToFit && count > 0 && fBar.getOrientation() == SwingConstants.HORIZONTAL
                         ? Math.max(getWidth() / count, 1) : BAR_MAX_WIDTH);
        fBar.revalidate();
    }

    Action getToggleShrinkTabsToFitAction() {
        if (fShrinkAction == null) {
            // Built on first request and then reused; each activation flips the current setting.
            fShrinkAction = new MJAbstractAction(getDesktop().getString("action.ShrinkTabsToFit")) {
                public void actionPerformed(ActionEvent e) {
                    setShrinkTabsToFit(!fShrinkTabsToFit);
                }
            };
            fShrinkAction.setSelected(fShrinkTabsToFit);
        }
        return fShrinkAction;
    }

    Action getTabsToNorthAction() {
        // The tab actions hand back the same objects as the matching bar actions.
        return getBarToNorthAction();
    }

    Action getTabsToSouthAction() {
        return getBarToSouthAction();
    }

    Action getTabsToEastAction() {
        return getBarToEastAction();
    }

    Action getTabsToWestAction() {
        return getBarToWestAction();
    }

    Action getHideTabsAction() {
        return getBarHideAction();
    }

    Action getBarToNorthAction() {
        return getBarAction(0);
    }

    Action getBarToSouthAction() {
        return getBarAction(1);
    }

    Action getBarToEastAction() {
        return getBarAction(2);
    }

    Action getBarToWestAction() {
        return getBarAction(3);
    }

    /** Hides the document bar; it shows whether the bar is hidden. */
    Action getBarHideAction() {
        return getBarAction(BAR_POSITIONS.length);
    }

    /**
     * Resource keys for the names of the five bar actions, in the order of fBarActions.
     */
    private static final String[] BAR_ACTION_KEYS = {"action.BarToTop", "action.BarToBottom", "action.BarToRight",
                                                     "action.BarToLeft", "action.BarHidden"};

    /** Puts the bar on a side (or hides it); it shows whether the bar is there. */
    private Action getBarAction(final int index) {
        // Each slot is built once, and the captured index decides whether the action moves the bar
        // to BAR_POSITIONS[index] or hides it. Calling placeBar right afterwards gives the new
        // action a selected state that matches the bar.
        if (fBarActions[index] == null) {
            fBarActions[index] = new MJAbstractAction(getDesktop().getString(BAR_ACTION_KEYS[index])) {
                public void actionPerformed(ActionEvent e) {
                    if (index < BAR_POSITIONS.length) {
                        setBarPosition(BAR_POSITIONS[index]);
                    } else {
                        fBarHidden = true;
                        placeBar();
                    }
                }
            };
            placeBar();
        }
        return fBarActions[index];
    }

    private List<DTClient> closableDocuments(DTClient except) {
        // Builds a new list rather than handing out the group's own, so closing clients, which may
        // change the docked list, does not disturb the loop in close. A null except leaves no
        // document out, and documents whose permitUserClose is false are left out.
        List<DTClient> documents = new ArrayList<DTClient>();
        for (DTClient client : fGroup.getDockedDocuments()) {
            if (client != except && client.permitUserClose()) {
                documents.add(client);
            }
        }
        return documents;
    }

    private void close(List<DTClient> documents) {
        for (DTClient client : documents) {
            getDesktop().closeClient(client);
        }
    }

    /** Closes every docked document that the user may close. */
    Action getCloseAllAction() {
        if (fCloseAllAction == null) {
            // Created once; the documents come from closableDocuments(null) each time getTargets
            // is called, so they reflect what is docked at that moment.
            fCloseAllAction = new TargetedAction(getDesktop().getString("action.CloseAllDocuments")) {
                List<DTClient> getTargets() {
                    return closableDocuments(null);
                }

                void actOn(List<DTClient> targets) {
                    close(targets);
                }
            };
        }
        return fCloseAllAction;
    }

    /** Closes every docked document but the client. */
    Action getCloseAllExceptAction(final DTClient client) {
        // Unlike close-all, this builds a new action on every call, tied to the given client.
        return new TargetedAction(getDesktop().getString("action.CloseAllButThis")) {
            List<DTClient> getTargets() {
                return closableDocuments(client);
            }

            void actOn(List<DTClient> targets) {
                close(targets);
            }
        };
    }

    /** Asks which docked documents to close, the selected one chosen at first. */
    Action getCloseSelectAction() {
        if (fCloseSelectAction == null) {
            // The cached action has no client, so its dialog starts with whichever document is
            // selected when it acts. The cast holds because the other overload builds a
            // TargetedAction.
            fCloseSelectAction = (TargetedAction) getCloseSelectAction(null);
        }
        return fCloseSelectAction;
    }

    /** Asks which docked documents to close, the client chosen at first. */
    Action getCloseSelectAction(final DTClient client) {
        return new TargetedAction(getDesktop().getString("action.CloseSelect")) {
            List<DTClient> getTargets() {
                return closableDocuments(null);
            }

            void actOn(List<DTClient> targets) {
                // Titles are added in target order, so each selected list index maps straight back
                // into targets.
                DefaultListModel<String> titles = new DefaultListModel<String>();
                for (DTClient target : targets) {
                    titles.addElement(target.getTitle());
                }
                JList<String> list = new JList<String>(titles);
                list.setName("CloseSelectList");
                int first = targets.indexOf(client != null ? client : fSelected);
                // If the starting document is not among the targets, such as one the user may not
                // close, no row starts selected.
                if (first >= 0) {
                    list.setSelectedIndex(first);
                }
                // Cancelling or closing the dialog closes nothing, and OK with no row selected
                // closes nothing too.
                if (JOptionPane.showConfirmDialog(DTDocumentContainer.this, new JScrollPane(list),
                                                  getDesktop().getString("title.CloseSelect"),
                                                  JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    List<DTClient> chosen = new ArrayList<DTClient>();
                    for (int index : list.getSelectedIndices()) {
                        chosen.add(targets.get(index));
                    }
                    close(chosen);
                }
            }
        };
    }

    /**
     * Follows a drag of the document out of the bar: inside the container the outline shows it
     * staying as a tab, outside it shows the window it would get; dropped outside, it is undocked
     * there.
     */
    void startClientDrag(final DTClient client, final Component source) {
        // The size is taken once, when the drag starts; a frame that is not showing, such as a
        // hidden one in MAXIMIZED, gives 400 by 300.
        final Dimension size = client.getInternalFrame().isShowing() ? client.getInternalFrame().getSize()
                                                                      : new Dimension(400, 300);
        follow(source, new Drag() {
            public void dragged(Point inContainer, Point onScreen, boolean inside) {
                if (inside) {
                    // Inside the container, the whole container is outlined as a tab target;
                    // outside it, the outline is painted in screen coordinates with no component,
                    // at the pointer and at the frame's size.
                    DTDragUtilities.getDropOutlinePainter().show(DTDocumentContainer.this, 0, 0, getWidth(), getHeight(),
                                                                 DTDropOutlinePainter.OutlineType.TAB);
                    hint(DTDragUtilities.getToTab(client));
                } else {
                    DTDragUtilities.getDropOutlinePainter().show(null, onScreen.x, onScreen.y, size.width, size.height,
                                                                 DTDropOutlinePainter.OutlineType.RECTANGLE);
                    hint(DTDragUtilities.getToOutsideHint(client));
                }
            }

            public void dropped(Point inContainer, Point onScreen, boolean inside) {
                // A drop inside changes nothing. A drop outside makes the client a floating window
                // at the drop point with the size taken at the start, but only if the client
                // permits user undocking.
                if (!inside && client.permitUserUndock()) {
                    DTFloatingLocation location = new DTFloatingLocation(false);
                    location.setFrameLocation(onScreen.x, onScreen.y);
                    location.setFrameSize(size.width, size.height);
                    getDesktop().setClientLocation(client, location);
                }
            }
        });
    }

    /** Follows a drag of the bar: the outline shows it at the side nearest the pointer, where it goes. */
    void startBarDrag(Component source) {
        follow(source, new Drag() {
            public void dragged(Point inContainer, Point onScreen, boolean inside) {
                // The outline uses the bar's current thickness on whichever side is nearest the
                // pointer.
                Rectangle bounds = barBounds(DTDragUtilities.getNearestEdge(inContainer, getSize(), 0.5f));
                DTDragUtilities.getDropOutlinePainter().show(DTDocumentContainer.this, bounds.x, bounds.y,
                                                             bounds.width, bounds.height,
                                                             DTDropOutlinePainter.OutlineType.RECTANGLE);
            }

            public void dropped(Point inContainer, Point onScreen, boolean inside) {
                int edge = DTDragUtilities.getNearestEdge(inContainer, getSize(), 0.5f);
                // A CENTER result leaves the bar where it was; barDragEnded runs either way.
                if (edge != SwingConstants.CENTER) {
                    setBarPosition(edge);
                }
                fBar.barDragEnded();
            }
        });
    }

    private Rectangle barBounds(int edge) {
        // Thickness is the height of a horizontal bar and the width of a vertical one. NORTH and
        // any other value fall to the default, a strip across the top.
        int thickness = fBar.getOrientation() == SwingConstants.HORIZONTAL ? fBar.getHeight() : fBar.getWidth();
        switch (edge) {
            case SwingConstants.SOUTH: return new Rectangle(0, getHeight() - thickness, getWidth(), thickness);
            case SwingConstants.EAST: return new Rectangle(getWidth() - thickness, 0, thickness, getHeight());
            case SwingConstants.WEST: return new Rectangle(0, 0, thickness, getHeight());
            default: return new Rectangle(0, 0, getWidth(), thickness);
        }
    }

    private void hint(String text) {
        // Hints show only in a DTFrame window; follow passes null when the drag ends.
        if (SwingUtilities.getWindowAncestor(this) instanceof DTFrame) {
            DTDragUtilities.showHint((DTFrame) SwingUtilities.getWindowAncestor(this), text);
        }
    }

    /** What a drag that started on a component of the container does as it goes and when it ends. */
    private interface Drag {
        void dragged(Point inContainer, Point onScreen, boolean inside);

        void dropped(Point inContainer, Point onScreen, boolean inside);
    }

    /** Hands the rest of the drag that began on the source to the drag, until the button is released. */
    private void follow(final Component source, final Drag drag) {
        // Swing keeps sending drag and release events to the component where the press began, even
        // outside its bounds, so listeners added to the source mid-drag see the rest of that drag.
        MouseInputAdapter follower = new MouseInputAdapter() {
            public void mouseDragged(MouseEvent e) {
                Point point = SwingUtilities.convertPoint(source, e.getPoint(), DTDocumentContainer.this);
                drag.dragged(point, e.getLocationOnScreen(), contains(point));
            }

            public void mouseReleased(MouseEvent e) {
                // The follower removes itself on release, so it follows a single drag. The outline
                // and hint are cleared before dropped runs, so any move or undock that dropped
                // does happens with them gone.
                source.removeMouseListener(this);
                source.removeMouseMotionListener(this);
                DTDragUtilities.getDropOutlinePainter().hide(false);
                hint(null);
                Point point = SwingUtilities.convertPoint(source, e.getPoint(), DTDocumentContainer.this);
                drag.dropped(point, e.getLocationOnScreen(), contains(point));
            }
        };
        source.addMouseListener(follower);
        source.addMouseMotionListener(follower);
    }

    /**
     * A grid of tiles: the relative widths of its columns, the relative heights of its rows, and
     * the tiles that span more than one cell. Every other cell is a tile of its own.
     */
    static class Tiling {
        /**
         * Fractions of the area's width, one per column, summed by tileBounds; the column count
         * never changes after construction.
         */
        private final float[] fColumnWidths;
        private final float[] fRowHeights;
        /** x = column, y = row, width = columns spanned, height = rows spanned. */
        private final List<Rectangle> fSpans = new ArrayList<Rectangle>();

        /** Columns and rows of equal size. */
        Tiling(int columns, int rows) {
            // Three columns start at 1/3 each; tilingFromXML overwrites these with the saved
            // weights.
            fColumnWidths = new float[columns];
            fRowHeights = new float[rows];
            Arrays.fill(fColumnWidths, 1f / columns);
            Arrays.fill(fRowHeights, 1f / rows);
        }

        int getColumnCount() {
            return fColumnWidths.length;
        }

        int getRowCount() {
            return fRowHeights.length;
        }

        void setColumnWidths(float[] weights) {
            // Copies exactly getColumnCount values, so a shorter array throws and extra entries
            // are ignored; the caller's array is not kept.
            System.arraycopy(weights, 0, fColumnWidths, 0, fColumnWidths.length);
        }

        void setRowHeights(float[] weights) {
            System.arraycopy(weights, 0, fRowHeights, 0, fRowHeights.length);
        }

        /** The tile in the column that starts at row spanStart covers spanLength rows. */
        void setColumnSpan(int column, int spanStart, int spanLength) {
            // setColumnSpan(0, 0, 2) gives column 0 a single tile over rows 0 and 1.
            setSpan(new Rectangle(column, spanStart, 1, spanLength));
        }

        /** The tile in the row that starts at column spanStart covers spanLength columns. */
        void setRowSpan(int row, int spanStart, int spanLength) {
            setSpan(new Rectangle(spanStart, row, spanLength, 1));
        }

        /** A new span replaces the spans it overlaps; one of a single cell only removes them. */
        private void setSpan(Rectangle span) {
            // Walking backward lets entries be removed without skipping the next one. With the
            // column span (0, 0, 1, 2) stored, setRowSpan(1, 0, 2) overlaps it at cell (0, 1), so
            // the column span goes and the row span stays. A 1 by 1 span is not stored, since a
            // cell of its own is the default.
            for (int i = fSpans.size() - 1; i >= 0; i--) {
                if (fSpans.get(i).intersects(span)) {
                    fSpans.remove(i);
                }
            }
            if (span.width > 1 || span.height > 1) {
                fSpans.add(span);
            }
        }
    }

    static Element tilingToXML(Object tilingStructure, Document document) {
        // Writes one Column element per column weight, one Row per row weight and one Span per
        // span giving its column, row and extent; tilingFromXML reads the same names back.
        Tiling tiling = (Tiling) tilingStructure;
        Element element = document.createElement("Tiling");
        for (float width : tiling.fColumnWidths) {
            Element column = document.createElement("Column");
            column.setAttribute("weight", Float.toString(width));
            element.appendChild(column);
        }
        for (float height : tiling.fRowHeights) {
            Element row = document.createElement("Row");
            row.setAttribute("weight", Float.toString(height));
            element.appendChild(row);
        }
        for (Rectangle span : tiling.fSpans) {
            Element spanElement = document.createElement("Span");
            spanElement.setAttribute("column", Integer.toString(span.x));
            spanElement.setAttribute("row", Integer.toString(span.y));
            spanElement.setAttribute("columns", Integer.toString(span.width));
            spanElement.setAttribute("rows", Integer.toString(span.height));
            element.appendChild(spanElement);
        }
        return element;
    }

    static Object tilingFromXML(SimpleElement element) {
        SimpleNodeList columns = element.getChildrenByTagName("Column");
        SimpleNodeList rows = element.getChildrenByTagName("Row");
        // The numbers of Column and Row children fix the grid size before their weights replace
        // the equal defaults.
        Tiling tiling = new Tiling(columns.getLength(), rows.getLength());
        for (int i = 0; i < columns.getLength(); i++) {
            tiling.fColumnWidths[i] = Float.parseFloat(columns.item(i).getAttribute("weight"));
        }
        for (int i = 0; i < rows.getLength(); i++) {
            tiling.fRowHeights[i] = Float.parseFloat(rows.item(i).getAttribute("weight"));
        }
        SimpleNodeList spans = element.getChildrenByTagName("Span");
        for (int i = 0; i < spans.getLength(); i++) {
            SimpleElement span = spans.item(i);
            // Spans go through setSpan, so a later span that overlaps an earlier one replaces it,
            // and 1 by 1 spans are dropped.
            tiling.setSpan(new Rectangle(Integer.parseInt(span.getAttribute("column")),
                                         Integer.parseInt(span.getAttribute("row")),
                                         Integer.parseInt(span.getAttribute("columns")),
                                         Integer.parseInt(span.getAttribute("rows"))));
        }
        return tiling;
    }
}
