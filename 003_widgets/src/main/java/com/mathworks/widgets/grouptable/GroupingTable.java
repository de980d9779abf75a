/*
 * Shows the items of a GroupingTableModel as a tree table, with group rows that can be expanded
 * and a per-row set of extra "vertical attribute" lines. It keeps the model's
 * GroupingTableConfiguration and the Swing column model in step both ways: expansion, column
 * widths, column order, sort and visible columns. The constructor installs listeners that carry
 * user actions into the configuration and configuration changes back into the view. The shared
 * fSelectionEventsSuppressed flag holds back selection callbacks during drag-to-select and model
 * refreshes, so listeners see only the final selection. Mouse handling routes left drags to the
 * drag gesture recognizer, and a single lazily created editor performs renames through
 * DefaultEditHandler.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.SpanModel;
import com.jidesoft.grid.TreeTable;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.mwswing.table.PlatformDelegatingHeaderRenderer;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.ClosableToolTipData;
import com.mathworks.widgets.WorkMonitor;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.SendHandler;
import com.mathworks.widgets.grouptable.transfer.TransferController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Generic over the item type T shown in each non-group row. It reports sort state to SortedTable
 * from the configuration, not from TreeTable's own sorting, which the constructor turns off.
 */
public class GroupingTable<T> extends TreeTable implements SortedTable {

    /**
     * The source of rows, group rows and the configuration; getConfiguration and most row lookups
     * go through it.
     */
    private final GroupingTableModel<T> fModel;
    /**
     * Receives the list of selected items from fireSelectionListenersIfEnabled; notification
     * iterates over a copy, so a listener may add or remove listeners while it is being called.
     */
    private final List<GroupingTableSelectionListener<T>> fSelectionListeners;
    private final TransferController<T> fTransferController;
    private final ColumnActions<T> fColumnActions;
    private final AffordanceManager<T> fAffordanceManager;
    /**
     * A graphics context on a 1x1 ARGB image; setupRenderer paints renderers into it so they lay
     * themselves out before tooltip hit-testing.
     */
    private final Graphics fRendererSetupGraphics;
    private final DragToSelectHandler fDragToSelectHandler;

    private EditOnClickHandler<T> fEditOnClickHandler;
    /**
     * One-shot callback run by DefaultEditHandler with the renamed item after the next successful
     * rename, then cleared.
     */
    private ParameterRunnable<T> fRunAfterNextEdit;
    /**
     * Created on the first getDefaultEditor call that finds an editable column and shared by every
     * column afterwards; getEditorTextField needs it to exist.
     */
    private PairingEditorWrapper fEditor;
    /**
     * Hold the focused selection colors while the table shows unfocused ones; null means the
     * colors are not currently swapped.
     */
    private Color fSaveSelectionBackground;
    private Color fSaveSelectionForeground;
    /**
     * The most recent MouseDragGestureRecognizer passed to addMouseListener; when set, it gets
     * left-button drags directly and turns on the press/release selection handling in
     * processMouseEvent.
     */
    private MouseDragGestureRecognizer fDragListener;
    /**
     * True only while processMouseEvent handles a left press on an already selected row of a
     * multi-row selection, so changeSelection ignores that press and the selection stays intact
     * for dragging.
     */
    private boolean fIsSelectionLocked;
    /**
     * Row whose selection change was held back at press time and is settled on release; -1 when
     * none is pending.
     */
    private int fSuppressedIndex = -1;
    /**
     * When true, selection changes are not forwarded to fSelectionListeners. It is set during
     * drag-to-select and during a wrapped model refresh.
     */
    private boolean fSelectionEventsSuppressed;

    // Reference width of "M"; the width estimate scale factor is the current font's "M" width divided by this
    private static final double sWidthEstimateBase = 8.475586;
    
    /**
     * The order of steps matters: the populator and rename handler get their table before any
     * listener is wired. fModel must be assigned before any install method runs, because they all
     * reach the configuration through it.
     */
    public GroupingTable(GroupingTableModel<T> model) {
        super(model);

        setUI(new GroupingTableUI());

        // Gives the populator a back-reference to this table, and routes renames through
        // DefaultEditHandler.
        model.getPopulator().setTable(this);
        model.setRenameHandler(new DefaultEditHandler());

        fSelectionListeners = new LinkedList<GroupingTableSelectionListener<T>>();

        fModel = model;

        fDragToSelectHandler = new DragToSelectHandler(this);
        // While a drag-selection is in progress, events stay suppressed. When it ends the flag
        // clears and the call below reports the final selection once.
        fDragToSelectHandler.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fSelectionEventsSuppressed = fDragToSelectHandler.isSelecting();
                fireSelectionListenersIfEnabled();
            }
        });
                    
        fColumnActions = new ColumnActions<T>(fModel);
        fAffordanceManager = new AffordanceManager<T>(this);

        // Scratch graphics for offscreen renderer painting; see setupRenderer.
        fRendererSetupGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();

        setShowHorizontalLines(false);
        // A light gray grid color, mapped into the current color scheme with the "control" color
        // as the reference.
        setGridColor(ColorUtils.convertToCurrentColorScheme(new Color(239, 239, 239), UIManager.getColor("control")));
        setShowTreeLines(false);
        setAutoscrolls(true);
        getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Sorting is driven by the configuration through header clicks
        // (setOrReverseSortOnTableHeaderClick), so TreeTable's built-in sorting is disabled.
        setSortable(false);

        fTransferController = new TransferController<T>(this);

        // Each install call registers listeners on the selection model, configuration, column
        // model, header or the table itself. The two adjust calls after them set the initial row
        // heights and grid lines.
        forwardSelectionEventOnSelectionChange();
        installSelectionPreservingRefreshWrapper();
        updateConfigurationOnExpandOrCollapse();
        updateConfigurationOnColumnSizeChange();
        updateConfigurationOnColumnMove();
        updateGroupExpansionStateOnConfigurationChange();
        showGroupHeaderMenuOnGroupRightClick();
        showTableHeaderMenuOnTableHeaderRightClick();
        setOrReverseSortOnTableHeaderClick();
        stopOrCancelEditingOnClickOut();
        stopOrCancelEditingOnGroupModeChange();
        repaintHeaderOnSortModeChange();
        fixDisplayOnVerticalAttributeChange();
        fixDisplayOnExpandOrCollapse();
        setupColumnModelWhenAddedToClient();
        showVerticalAttributesAsColumnsWhenWide();
        setupColumnModelOnVisibleColumnChange();
        adjustRowHeight();
        adjustGridSetting();

        // Swaps the selection colors when the table's appearance focus changes; see
        // TableAppearanceFocusListener.
        final AppearanceFocusDispatcher dispatcher = new AppearanceFocusDispatcher();

        dispatcher.addAppearanceFocusListener(new TableAppearanceFocusListener());
        this.addFocusListener(dispatcher);
        
        // Runs now that fModel is set. Earlier setFont calls made before that point skip the
        // update.
        updateWidthEstimateScaleFactor();
        
        ToolTipSupport.install(this);
        
        // Tree lines are not painted on the table, matching setShowTreeLines(false) above.
        putClientProperty("TreeTable.paintTreeLineOnTreeTable", false);        
        
        setClearSelectionOnTableDataChanges(true);
    }

    /**
     * Keeps the width estimate scale factor tied to the font whenever the font changes.
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        updateWidthEstimateScaleFactor();
    }
    
    /**
     * The fModel null check covers calls that arrive before the constructor assigns fModel, such
     * as from the superclass constructor. The "M" width is measured with no transform, no
     * antialiasing and fractional metrics. Example: if "M" measures 16.95 units, the factor is
     * 16.95 / 8.475586, about 2.0, so every column width estimate doubles.
     */
    public void updateWidthEstimateScaleFactor() {
        final Font font = getFont();
        if (fModel != null && font != null) {
            getConfiguration().setWidthEstimateScaleFactor(font.getStringBounds("M", new FontRenderContext(null, false, true)).getWidth() / sWidthEstimateBase);
        }
    }

    public WorkMonitor getWorkMonitor() {
        return fModel.getWorkMonitor();
    }

    @Override
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        fDragToSelectHandler.paintSelection(graphics);
    }

    public DragToSelectHandler getDragToSelectHandler() {
        return fDragToSelectHandler;
    }

    /**
     * Starts a monitor task named after the status and marks it finished when the status completes
     * or is cancelled. Nothing is tracked when there is no monitor or the status has no label.
     */
    public void addToWorkMonitor(final Status status) {
        final WorkMonitor workMonitor = getWorkMonitor();
        if (workMonitor != null && status.getLabel() != null) {
            final WorkMonitor.Task task = workMonitor.startTask(status.getLabel(),  status.isHeavy());
            status.addCompletionOrCancellationRunnable(new Runnable() {
                public void run() { task.finished(); }
            });
        }
    }

    /**
     * A press in a different cell than the one being edited ends the edit, committing if the
     * editor accepts the value and cancelling otherwise, and then selects the pressed row. A press
     * inside the edited cell leaves the editor alone.
     */
    private void stopOrCancelEditingOnClickOut() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (isEditing()) {
                    final int r = rowAtPoint(new Point(e.getX(), e.getY())); 
                    final int c = columnAtPoint(new Point(e.getX(), e.getY())); 
                    final int selectRow = getSelectedRow();
                    final int selectCol = getEditingColumn();
                    if (selectRow != r || selectCol != c) {
                        stopOrCancelEditing();
                        getSelectionModel().setSelectionInterval(r, r);
                    }
                }
            }
        });
    }

    /**
     * Ends any edit before the grouping changes, so the editor is not left on a row whose position
     * the regrouping may change.
     */
    private void stopOrCancelEditingOnGroupModeChange() {
        fModel.getConfiguration().addGroupingWillChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                stopOrCancelEditing();
            }
        });
    }

    /**
     * Applies the configuration's expanded-group set to the tree on the event dispatch thread.
     * Expanding or collapsing a row shifts row indices and the group-row map, so after each change
     * the iterator restarts from the first entry. Groups that already match are skipped on the
     * next pass. Rows are only touched when their state differs, and the expansion listener only
     * writes the same value back to the configuration.
     */
    private void updateGroupExpansionStateOnConfigurationChange() {
        getConfiguration().addPropertyChangeListener("expanded-groups", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        for (Iterator iter = getGroupingModel().getGroupRows().entrySet().iterator(); iter.hasNext();) {
                            final Map.Entry<Integer, Group> e = (Map.Entry<Integer, Group>) iter.next();
                            final GroupingTableRow<T> row = getRowAt(e.getKey());
                            final boolean isGroupExpanded = getConfiguration().isGroupExpanded(e.getValue());
                            if (row != null && isGroupExpanded != row.isExpanded()) {
                                expandRow(e.getKey(), isGroupExpanded);
                                iter = getGroupingModel().getGroupRows().entrySet().iterator();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Tries to commit first. If the editor refuses the value, the edit is cancelled, so either way
     * the table leaves editing mode.
     */
    public void stopOrCancelEditing() {
        if (isEditing()) {
            if (!getCellEditor().stopCellEditing()) {
                getCellEditor().cancelCellEditing();
            }
        }
    }

    /**
     * The header's sort indicator comes from the configuration, so a change to the sort column or
     * direction must relayout and repaint the header.
     */
    private void repaintHeaderOnSortModeChange() {
        getConfiguration().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("sort-column")
                    || event.getPropertyName().equals("sort-descending")) {
                    getTableHeader().revalidate();
                    getTableHeader().repaint();
                }
            }
        });
    }

    /**
     * Changing which vertical attributes are shown, or how they display, changes the number of
     * lines per row, so row heights are recomputed before relayout.
     */
    private void fixDisplayOnVerticalAttributeChange() {
        final Runnable fixer = new Runnable() {
            public void run() {
                adjustRowHeight();
                revalidate();
                repaint();
            }
        };

        getConfiguration().addPropertyChangeListener("visible-vertical-attributes", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                fixer.run();
            }
        });
        getConfiguration().addVerticalAttributeDisplayChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                fixer.run();
            }
        });
    }

    /**
     * Child rows that become visible need their multi-line heights. Collapsing needs nothing
     * because those rows disappear.
     */
    private void fixDisplayOnExpandOrCollapse() {
        addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                adjustRowHeight();
            }

            public void treeCollapsed(TreeExpansionEvent event) { }
        });
    }

    /**
     * A single non-left click over any group row opens the group menu. The row's column-0
     * rectangle is widened to the full table width, so a click in any column of that row counts.
     */
    private void showGroupHeaderMenuOnGroupRightClick() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!MouseUtils.isDoubleClickEvent(e) && !SwingUtilities.isLeftMouseButton(e)) {
                    for (Map.Entry<Integer, Group> ent : fModel.getGroupRows().entrySet()) {
                        final Rectangle row = getCellRect(ent.getKey(), 0, true);
                        if (new Rectangle((int) row.getX(), (int) row.getY(), getWidth(), (int)row.getHeight()).contains(e.getPoint())) {
                            showGroupHeaderMenu(e.getPoint());
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * The release handler turns column reordering back on after showTableHeaderMenu disabled it
     * for the press that opened the menu. The popup opens on the Mac popup trigger, or on the
     * right button on other platforms, and only over a real column.
     */
    private void showTableHeaderMenuOnTableHeaderRightClick() {
        getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent event) {
                getTableHeader().setReorderingAllowed(true);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                final int pointedColumn = convertColumnIndexToModel(getColumnModel().getColumnIndexAtX(e.getX()));
                if (pointedColumn != -1) {
                    if (MJUtilities.isMacintoshPopupTrigger(e) || (!PlatformInfo.isMacintosh() && SwingUtilities.isRightMouseButton(e))) {
                        showTableHeaderMenu(e.getComponent(), e.getPoint());
                    }
                }
            }
        });
    }

    /**
     * A plain left click on a column header sets that column as the sort column, or reverses the
     * direction if it already is. The model index can be passed to getVisibleColumn because
     * setupColumnModel gives each TableColumn its position in the visible-columns list as its
     * model index.
     */
    private void setOrReverseSortOnTableHeaderClick() {
        getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                final int pointedColumn = convertColumnIndexToModel(getColumnModel().getColumnIndexAtX(event.getX()));
                if (pointedColumn != -1 && SwingUtilities.isLeftMouseButton(event) && !MJUtilities.isMacintoshPopupTrigger(event)) {
                    getConfiguration().setSortColumnOrToggleDirection(getConfiguration().getVisibleColumn(pointedColumn));
                }
            }
        });
    }


    /**
     * Every selection model change is forwarded, unless forwarding is currently suppressed.
     */
    private void forwardSelectionEventOnSelectionChange() {
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                fireSelectionListenersIfEnabled();
            }
        });
    }

    /**
     * Builds the item list once and hands the same list to every listener in registration order.
     */
    private void fireSelectionListenersIfEnabled() {
        if (!fSelectionEventsSuppressed) {
            final List<T> selectedItems = getSelectedItems();
            for (GroupingTableSelectionListener<T> listener : new Vector<GroupingTableSelectionListener<T>>(fSelectionListeners)) {
                listener.valueChanged(selectedItems);
            }
        }
    }

    /**
     * Every model refresh runs inside this wrapper. The selection is captured both by row index
     * and by item, and events are suppressed during the refresh so listeners never see its
     * intermediate states. The flag is cleared before restoreSelection, so the restored selection
     * is reported to listeners. If the refresh throws, the flag stays set.
     */
    private void installSelectionPreservingRefreshWrapper() {
        getGroupingModel().setRefreshWrapper(new ParameterRunnable<Runnable>() {
            public void run(Runnable runnable) {
                fSelectionEventsSuppressed = true;
                final int[] rows = getSelectedRows();
                final List<T> items = getSelectedItems();
                runnable.run();
                adjustRowHeight();
                fSelectionEventsSuppressed = false;
                restoreSelection(rows, items);
            }
        });
    }

    /**
     * A change to the visible columns or their positions rebuilds the Swing column model from the
     * configuration, then updates the grid lines, whose rule depends on the columns shown.
     */
    private void setupColumnModelOnVisibleColumnChange() {
        getConfiguration().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("visible-columns")
                        || event.getPropertyName().equals("column-positions")) {
                    setupColumnModel();
                    adjustGridSetting();
                }
            }
        });
    }

    /**
     * One-shot: the first resize that happens while the table sits inside a DTClientBase rebuilds
     * the column model. The listener then removes itself, so later resizes do not trigger a
     * rebuild.
     */
    private void setupColumnModelWhenAddedToClient() {
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent componentEvent) {
                if (TreeUtils.findAncestorComponent(GroupingTable.this, DTClientBase.class) != null) {
                    setupColumnModel();
                    GroupingTable.this.removeComponentListener(this);
                }
            }
        });
    }

    /**
     * Moves one vertical attribute between column and line form based on width. The total is the
     * scaled width estimates of all visible columns, plus the first visible vertical attribute
     * that may become a column. If the table is not wider than that, the first vertical-attribute
     * column is turned back into a line; otherwise the candidate becomes a column. Example:
     * columns of 300 and 200 plus a 150 candidate give 650, so a width of 600 demotes and 700
     * promotes.
     */
    private void showVerticalAttributesAsColumnsWhenWide() {
        final Runnable toggler = new Runnable() {
            public void run() {
                // Deferred so the check runs after the resize or configuration change that
                // triggered it has finished. Each conversion changes a watched property and queues
                // another pass.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        final GroupingTableConfiguration<T> config = getConfiguration();
                        int columnWidth = 0;
                        for (final GroupingTableColumn<T> column : config.getVisibleColumns()) {
                            columnWidth += config.getScaledWidthEstimate(column);
                        }
                        VerticalAttribute<T> replaceable = null;
                        for (final VerticalAttribute<T> vertical : getConfiguration().getVisibleVerticalAttributes()) {
                            if (vertical.shouldShowInColumnWhenWide()) {
                                replaceable = vertical;
                                columnWidth += config.getScaledWidthEstimate(vertical);
                                break;
                            }
                        }
                        if (getWidth() <= columnWidth) {
                            for (final GroupingTableColumn<T> column : getConfiguration().getVisibleColumns()) {
                                if (getConfiguration().isVerticalAttributeColumn(column)) {
                                    getConfiguration().convertToVerticalAttribute(column);
                                    break;
                                }
                            }
                        } else if (replaceable != null) {
                            getConfiguration().convertToColumn(replaceable);
                        }
                    }
                });
            }
        };
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                toggler.run();
            }
        });
        getConfiguration().addPropertyChangeListener("visible-vertical-attributes", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                toggler.run();
            }
        });
        getConfiguration().addPropertyChangeListener("visible-columns", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                toggler.run();
            }
        });
        // Settles the initial state at construction.
        toggler.run();
    }

    /**
     * Tries three fallbacks in order on the event dispatch thread. First it adds back every
     * previously selected item that still has a row. If none do, it selects the first old row
     * index still in range with a non-null item. If that also fails but something was selected, it
     * selects the last row with an item. Example: rows {3,4} were selected, their items are gone
     * and only 3 rows remain, so both indices are out of range and the last item row is selected.
     */
    private void restoreSelection(final int[] rows, final List<T> items) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                boolean restored = false;
                if (items != null) {
                    for (T item : items) {
                        final int index = getGroupingModel().rowIndexOf(item);
                        if (index >= 0) {
                            // Adds to the current selection, so several restored items end up
                            // selected together.
                            getSelectionModel().addSelectionInterval(index, index);
                            restored = true;
                        }
                    }
                }
                if (!restored && rows != null) {
                    for (int row : rows) {                                
                        if (row >= 0 && row < getRowCount() && get(row) != null) {
                            getSelectionModel().setSelectionInterval(row, row);
                            restored = true;
                            break;
                        }
                    }
                }
                if (!restored && rows != null && rows.length > 0) {
                    int row;
                    // Walks up from the bottom past rows with no item; the loop has an empty body.
                    for (row = getRowCount() - 1; row >= 0 && get(row) == null; row--) ;
                    if (row >= 0) {
                        getSelectionModel().setSelectionInterval(row, row);
                    }
                }
            }
        });
    }

    /**
     * Records user expansion of group rows in the configuration, the reverse of
     * updateGroupExpansionStateOnConfigurationChange. Rows without a group are ignored.
     */
    private void updateConfigurationOnExpandOrCollapse() {
        addTreeExpansionListener(new TreeExpansionListener() {
            private void updateConfiguration(TreeExpansionEvent event, boolean expanded) {
                final GroupingTableRow<T> row = (GroupingTableRow<T>) event.getPath().getLastPathComponent();
                if (row.getGroup() != null) {
                    getConfiguration().setExpanded(row.getGroup(), expanded);
                }
            }

            public void treeExpanded(TreeExpansionEvent event) {
                updateConfiguration(event, true);
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                updateConfiguration(event, false);
            }
        });
    }

    /**
     * Writes user width changes of any column into the configuration unless that column's size is
     * fixed. Width events with a null old or new value, or from a column without an identifier,
     * are ignored. The local list mirrors the column model's order so the listener can be detached
     * from a removed column; a removal event carries only the index, and the column is already
     * gone from the model by then.
     */
    private void updateConfigurationOnColumnSizeChange() {
        final PropertyChangeListener l = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("width")) {
                    final Object id = ((TableColumn) event.getSource()).getIdentifier();
                    if (id != null 
                        && event.getOldValue() != null 
                        && event.getNewValue() != null) {
                        final GroupingTableColumn<T> column = getConfiguration().getColumnByKey(id.toString());
                        if (column != null) {
                            getConfiguration().setColumnSizeIfNotFixed(column, (Integer) event.getNewValue());
                        }
                    }
                }
            }
        };
        final List<TableColumn> columns = new ArrayList<TableColumn>();
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            columns.add(getColumnModel().getColumn(i));
            getColumnModel().getColumn(i).addPropertyChangeListener(l);
        }
        getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            private boolean iSuppressReaction;

            public void columnAdded(TableColumnModelEvent event) {
                columns.add(event.getToIndex(), getColumnModel().getColumn(event.getToIndex()));
                getColumnModel().getColumn(event.getToIndex()).addPropertyChangeListener(l);
            }

            public void columnRemoved(TableColumnModelEvent event) {
                final TableColumn column = columns.get(event.getFromIndex());
                columns.remove(event.getFromIndex());
                column.removePropertyChangeListener(l);
            }

            // Columns within the fixed-position count cannot move. A move into or out of that
            // range is undone by moving the column back, and the header drag is dropped.
            // iSuppressReaction keeps the listener from reacting to its own reverting move. Other
            // moves swap the mirror entries to keep the mirror in step.
            public void columnMoved(TableColumnModelEvent event) {
                if (!iSuppressReaction) {
                    final int numberOfCut = getConfiguration().getFixedPositionColumnCount();
                    if (event.getFromIndex() < numberOfCut || event.getToIndex() < numberOfCut) {
                        getTableHeader().setDraggedColumn(null);
                        iSuppressReaction = true;
                        getColumnModel().moveColumn(event.getToIndex(), event.getFromIndex());
                        iSuppressReaction = false;
                    } else {
                        Collections.swap(columns, event.getFromIndex(), event.getToIndex());
                    }
                }
            }

            public void columnMarginChanged(ChangeEvent event) {
            }

            public void columnSelectionChanged(ListSelectionEvent event) {
            }
        });
    }

    /**
     * Saves a user column move in the configuration as the moved column plus its left and right
     * neighbours in the current layout.
     */
    private void updateConfigurationOnColumnMove() {
        getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent event) { }

            public void columnRemoved(TableColumnModelEvent event) { }

            public void columnMarginChanged(ChangeEvent event) { }

            public void columnSelectionChanged(ListSelectionEvent event) { }

            public void columnMoved(final TableColumnModelEvent event) {
                if (event.getFromIndex() == event.getToIndex()) {
                    // column did not change position
                    return;
                }
                // Deferred so the column model has finished the move before the new position and
                // neighbours are read.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        final String columnKey = (String) getColumnModel().getColumn(event.getToIndex()).getIdentifier();
                        final GroupingTableColumn<T> movedColumn = getConfiguration().getColumnByKey(columnKey);
                        final GroupingTableLayout<T> layout = getCurrentColumnLayout();
                        final GroupingTableColumn<T> leftNeighbour = layout.getPriorColumn(movedColumn);
                        final GroupingTableColumn<T> rightNeighbour = layout.getNextColumn(movedColumn);
                        getConfiguration().moveColumn(movedColumn, leftNeighbour, rightNeighbour);
                    }
                });
            }
        });
    }

    AffordanceManager<T> getAffordanceManager() {
        return fAffordanceManager;
    }

    /**
     * Horizontal lines are always off. Vertical lines are shown only when no vertical attributes
     * are visible, high contrast is off, and there are more than two columns, or exactly two that
     * are not a pair. Example: two visible columns where column 1 is paired with column 0 give no
     * lines. The component is only changed and repainted when the setting differs.
     */
    void adjustGridSetting() {
        final List<GroupingTableColumn<T>> columns = getConfiguration().getVisibleColumns();
        final boolean highContrast = MJUtilities.isHighContrast();
        final boolean shouldShowVerticalLines = getConfiguration().getVisibleVerticalAttributeCount() == 0 && !highContrast
                && (columns.size() > 2 || (columns.size() == 2 && getConfiguration().getPairedColumn(0) != columns.get(1)));
        final boolean identicalSetting = !getShowHorizontalLines() && getShowVerticalLines() == shouldShowVerticalLines;
        if (!identicalSetting) {
            setShowHorizontalLines(false);
            setShowVerticalLines(shouldShowVerticalLines);
            revalidate();
            repaint();
        }
    }

    /**
     * Sets one row's height to the larger of the minimum row height and line height times its line
     * count. Example: 17-pixel lines and 3 lines give 51, above an 18-pixel minimum. Rows not
     * found in the model (index < 0) are ignored.
     */
    void adjustRowHeight(GroupingTableRow<T> row) {
        final int index = fModel.getRowIndex(row);
        if (index >= 0) {
            setRowHeight(index, Math.max(getMinimumRowHeight(), getLineHeight() * getLineCountInRow(row)));
            adjustGridSetting();
        }
    }

    /**
     * With no vertical attributes visible, every row gets the same height in one call. Otherwise
     * each row gets its own height, and setRowHeight is called only where the height differs,
     * which avoids per-row updates when nothing changed.
     */
    public void adjustRowHeight() {
        final int lineHeight = getLineHeight();
        final int minimumRowHeight = getMinimumRowHeight();
        final int rowCount = getRowCount();
        final int minimumRowCountHeight = Math.max(minimumRowHeight, lineHeight);
        if (getConfiguration().getVisibleVerticalAttributeCount() == 0) {
            setRowHeight(minimumRowCountHeight);
        } else {
            for (int i = 0; i < rowCount; i++) {
                final int desiredRowHeight = Math.max(minimumRowHeight, lineHeight * getLineCountInRow(i));
                if (getRowHeight(i) != desiredRowHeight) {
                    setRowHeight(i, desiredRowHeight);
                }
            }
        }
        adjustGridSetting();
    }

    int getLineCountInRow(int row) {
        return getLineCountInRow(getRowAt(row));
    }

    /**
     * One main line plus one line per vertical attribute, capped by both the attributes loaded for
     * the row and those visible. Example: 3 loaded and 2 visible give 3 lines.
     */
    int getLineCountInRow(GroupingTableRow<T> row) {
        return 1 + Math.min(row.getLoadedVerticalAttributeCount(), getConfiguration().getVisibleVerticalAttributeCount());
    }

    public int getLineHeight() {
        return getFontMetrics(getFont()).getHeight() + 1;
    }

    /**
     * The taller of one text line and the M-file icon plus one pixel, so the icon always fits in a
     * row.
     */
    int getMinimumRowHeight() {
        final int iconHeight = FileTypeIcon.M.getIcon().getIconHeight();
        return Math.max(getFontMetrics(getFont()).getHeight() + 1, iconHeight + 1);
    }

    /**
     * Builds a layout in the current view order with each column's current width. This relies on
     * the identifiers being configuration keys, as set in setupColumnModel.
     */
    public GroupingTableLayout<T> getCurrentColumnLayout() {
        final GroupingTableLayout<T> layout = new GroupingTableLayout<T>();
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            layout.addColumn(getConfiguration().getColumnByKey((String) getColumnModel().getColumn(i).getIdentifier()),
                    getColumnModel().getColumn(i).getWidth());
        }
        return layout;
    }

    public GroupingTableConfiguration<T> getConfiguration() {
        return fModel.getConfiguration();
    }

    /**
     * Stored on the event dispatch thread, where DefaultEditHandler reads it. A later call
     * replaces a callback that has not yet run.
     */
    public void runAfterNextEdit(final ParameterRunnable<T> code) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fRunAfterNextEdit = code;
            }
        });
    }
    
    /**
     * Half the first line's height, using the same font-or-icon rule as getMinimumRowHeight but
     * with two pixels of font padding. Example: font height 15 and icon height 16 give max(17, 17)
     * / 2 = 8 with integer division.
     */
    public int getHorizontalLegPosition(int row) {
        return Math.max(getFontMetrics(getFont()).getHeight() + 2,
                FileTypeIcon.M.getIcon().getIconHeight() + 1) / 2;
    }

    /**
     * Rebuilds columns once the table has a parent, which is the condition setupColumnModel needs
     * before it restores saved column sizes.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        setupColumnModel();
    }

    public ColumnActions<T> getColumnActions() {
        return fColumnActions;
    }

    public void addSendHandler(SendHandler<T> handler) {
        fTransferController.addSendHandler(handler);
    }

    public void addReceiveHandler(ReceiveHandler<T> handler) {
        fTransferController.addReceiveHandler(handler);
    }

    /**
     * Only valid after getDefaultEditor has created fEditor.
     */
    public JTextField getEditorTextField() {
        return fEditor.getTextField();
    }

    /**
     * An editing row of -1 means editing has ended, so the shared editor wrapper is closed and the
     * table relaid out.
     */
    @Override
    public void setEditingRow(int row) {
        super.setEditingRow(row);
        if (row == -1 && fEditor != null) {
            fEditor.close();
            revalidate();
            repaint();
        }
    }

    /**
     * Remembers the drag gesture recognizer so processMouseEvent and processMouseMotionEvent can
     * route events to it.
     */
    @Override
    public synchronized void addMouseListener(MouseListener listener) {
        super.addMouseListener(listener);
        
        if (listener instanceof MouseDragGestureRecognizer) {
            fDragListener = (MouseDragGestureRecognizer)listener;
        }
    }

    @Override
    public synchronized void removeMouseListener(MouseListener listener) {
        super.removeMouseListener(listener);
        
        if (listener == fDragListener) {
            fDragListener = null;
        }
    }

    /**
     * Left-button drags go straight to the drag recognizer instead of the table's normal motion
     * processing. All other motion events take the usual path.
     */
    @Override
    protected void processMouseMotionEvent(MouseEvent event) {
        if (fDragListener != null &&
            event.getID() == MouseEvent.MOUSE_DRAGGED &&
            SwingUtilities.isLeftMouseButton(event)) {
            fDragListener.mouseDragged(event);
        } else {
            super.processMouseMotionEvent(event);
        }
    }

    /**
     * While fIsSelectionLocked is set, selection requests from the current mouse event are
     * ignored.
     */
    @Override
    public void changeSelection(int newRow, int newColumn, boolean isToggle, boolean isExtend) {
        if (!fIsSelectionLocked) {
            super.changeSelection(newRow, newColumn, isToggle, isExtend);
        }
    }

    /**
     * A left press on a row that is already part of a multi-row selection locks the selection, so
     * the press does not collapse it and the whole selection can be dragged. The row is
     * remembered, and on release it is passed with the selection model to
     * MJUtilities.handleMouseReleased to settle the held-back change. The lock is cleared after
     * the superclass processes the event, so it only ever covers one event.
     */
    @Override
    protected void processMouseEvent(final MouseEvent event) {
        if (fDragListener != null) {
            final int eventID = event.getID();
            if (eventID == MouseEvent.MOUSE_PRESSED) {
                final int row = rowAtPoint(new Point(event.getX(), event.getY()));
                final int mods = event.getModifiers();

                final boolean alreadySelected = isRowSelected(row);
                final boolean leftButtonDown = (mods & InputEvent.BUTTON1_MASK) != 0;
                fDragToSelectHandler.setPressedOnAlreadySelectedRow(alreadySelected);
                if (leftButtonDown && alreadySelected && getSelectedRows().length > 1) {
                    fIsSelectionLocked = true;
                    fSuppressedIndex  = row;
                } else {
                    fSuppressedIndex = -1;
                }
            } else if (eventID == MouseEvent.MOUSE_RELEASED) {
                fDragToSelectHandler.setPressedOnAlreadySelectedRow(false);
                if (fSuppressedIndex != -1) {
                    MJUtilities.handleMouseReleased(event, fSuppressedIndex, getSelectionModel());
                    fSuppressedIndex = -1;
                }
            }
        }
        super.processMouseEvent(event);
        fIsSelectionLocked = false;
    }

    /**
     * Ignores columnClass and returns one shared editor for all columns. It wraps the editor of
     * the last column in getAllColumns that has one, because the loop does not stop at the first
     * match. If no column has an editor it returns null and tries again on the next call.
     */
    @Override
    public synchronized TableCellEditor getDefaultEditor(Class<?> columnClass) {
        if (fEditor == null) {
            for (GroupingTableColumn<T> column : getConfiguration().getAllColumns()) {
                if (column.getEditor() != null) {
                    fEditor = new PairingEditorWrapper(this, (column.getEditor()).createCellEditor(this));
                }
            }
        }
        return fEditor;
    }

    /**
     * Converts the editing view column to a model index. If that index holds a pair, the pair's
     * first column is returned when it has an editor, otherwise the second. Without a pair it
     * returns the visible column, or null when no column is being edited.
     */
    public GroupingTableColumn<T> getActualEditingColumn() {
        final int index = convertColumnIndexToModel(getEditingColumn());
        final GroupingTablePair<T> pair = getConfiguration().getPair(index);
        if (pair != null) {
            return pair.getFirstColumn().getEditor() != null ? pair.getFirstColumn() : pair.getSecondColumn();
        } else {
            return index == -1 ? null : getConfiguration().getVisibleColumn(index);
        }
    }

    /**
     * Wraps the cell renderer in an expander renderer; setupRenderer unwraps it to reach the
     * GroupingTableCellRenderer.
     */
    protected TableCellRenderer createCellRenderer() {
        return new GroupingTableExpanderRenderer<T>(this);
    }

    /**
     * True only when the row's whole column-0 cell lies in the visible area; a partly scrolled-off
     * row counts as not visible.
     */
    public boolean isRowVisible(GroupingTableRow<T> row) {
        final int index = getRowIndex(row);
        return getVisibleRect().contains(getCellRect(index, 0, true));
    }

    public void setEditOnClickHandler(EditOnClickHandler<T> editOnClickHandler) {
        fEditOnClickHandler = editOnClickHandler;
    }

    public EditOnClickHandler<T> getEditOnClickHandler()  {
        return fEditOnClickHandler;
    }

    /**
     * A point is right of the indentation when its x passes (level + 1) * indent for its row.
     * Example: level 1 with indent 16 needs x > 32. Points over no row count as right of it.
     */
    public boolean isRightOfIndentation(Point point) {
        final int index = rowAtPoint(point);
        return index == -1 || point.getX() > (getRowAt(index).getLevel() + 1) * getIndent();
    }

    public GroupingTableModel<T> getGroupingModel() {
        return fModel;
    }

    /**
     * Returns null both when there is no row at the index and when the row has no item.
     */
    public T getItem(int row) {
        return fModel.getRowAt(row) == null ? null : (T) ((GroupingTableRow) fModel.getRowAt(row)).getItem();
    }

    public void addSelectionListener(final GroupingTableSelectionListener<T> listener) {
        fSelectionListeners.add(listener);
    }

    public void removeSelectionListener(final GroupingTableSelectionListener<T> listener) {
        fSelectionListeners.remove(listener);
    }

    /**
     * Returns the items of the selected rows in row order, skipping rows whose item is null.
     */
    public List<T> getSelectedItems() {
        final List<T> items = new ArrayList<T>();
        final int[] rows  = getSelectedRows();
        if (rows != null) {
            for (int i : rows) {
                final GroupingTableRow<T> row = (GroupingTableRow<T>) fModel.getRowAt(i);
                if (row.getItem() != null) {
                    items.add(row.getItem());
                }
            }
        }
        return items;
    }

    public int getSortColumn() {
        return getConfiguration().getSortColumnIndex();
    }

    /**
     * SortedTable direction: 1 for descending, 0 for ascending.
     */
    public int getSortDirection() {
        return getConfiguration().isSortedDescending() ? 1 : 0;
    }

    /**
     * Spans come from the model; the spanModel argument is not used.
     */
    public CellSpan getCellSpanAt(SpanModel spanModel, int row, int column) {
        return fModel.getCellSpanAt(row, column);
    }

    @Override
    public GroupingTableRow<T> getRowAt(int row) {
        return (GroupingTableRow<T>) super.getRowAt(row);
    }

    /**
     * Unlike getItem, this assumes a row exists at the index.
     */
    public T get(int row) {
        return ((GroupingTableRow<T>) fModel.getRowAt(row)).getItem();
    }

    /**
     * Prepares the renderer of the given cell by painting it offscreen.
     * @param row The table row.
     * @param col The table column
     * @return The NonRectangularCellRenderer that corresponds to the cell in row, col.
     */
    public NonRectangularCellRenderer setupRenderer(int row, int col) {
        final TableCellRenderer rendReg = getCellRenderer(row, col);
        GroupingTableCellRenderer renderer;
        // Table renderers may be wrapped in the expander renderer, so it is unwrapped to reach the
        // cell renderer that does hit testing.
        if (GroupingTableExpanderRenderer.class.isInstance(rendReg)) {
            renderer = ((GroupingTableExpanderRenderer) rendReg).getGroupingTableCellRenderer();
        } else {
            renderer = (GroupingTableCellRenderer) rendReg;
        }
        
        // Painting offscreen, as not selected and focused, makes the renderer lay out its contents
        // for this cell before allowToolTip tests a point against them.
        renderer.getTableCellRendererComponent(
                this,
                 getValueAt(row, col),
                false, true, row, col).paint(fRendererSetupGraphics);
        return renderer;
    }

    /**
     * Shows no tooltip over the indentation or off any cell. The mouse point is made relative to
     * the cell so the renderer can decide whether it is over tooltip content. Tooltip data comes
     * from the item's display effects, so group rows and items without effects get none.
     */
    protected ClosableToolTipData getToolTipData(MouseEvent e) {
        if (!isRightOfIndentation(e.getPoint())) {
            return null;
        }

        final int row = rowAtPoint(e.getPoint());
        final int col = columnAtPoint(e.getPoint());

        if (row != -1 && col != -1) {
            final NonRectangularCellRenderer renderer = setupRenderer(row, col);
            final Rectangle cell = getCellRect(row, col, true);
            final Point toTest = e.getPoint();
            toTest.setLocation(toTest.getX() - cell.getX(), toTest.getY() - cell.getY());
            if (renderer.allowToolTip(toTest)) {
                final Object item = getItem(row);
                if (item != null) {
                    final DisplayEffects<T> effects = fAffordanceManager.getEffects((T) item);
                    return effects == null ? null : effects.getToolTipData();
                }
            }
        }
        return null;
    }

    /*
     * Stretch the table to fill the viewport when its rows are shorter than the viewport.
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        final Container parent = getParent();
        // Only a table inside a viewport stretches, and only while its preferred height is below
        // the viewport's.
        return parent instanceof JViewport 
                && getPreferredSize().height < parent.getHeight();
    }

    /**
     * Clipboard operations and their availability checks are handled by the transfer controller.
     */
    public boolean canCut() {
        return fTransferController.canCut();
    }

    public boolean canCopy() {
        return fTransferController.canCopy();
    }

    public boolean canPaste() {
        return fTransferController.canPaste();
    }

    public void cut() {
        fTransferController.cut();
    }

    public void copy() {
        fTransferController.copy();
    }

    public void paste() {
        fTransferController.paste();
    }

    /**
     * Makes one checkbox per distinct grouping mode key across all columns. The first column that
     * offers a key supplies the item, and the TreeSet skips later duplicates. The current mode is
     * checked. Items for the current group column ungroup when chosen; all others switch grouping
     * to that column and mode.
     */
    private List<Component> getGroupingMenuItems() {
        final List<Component> items = new Vector<Component>();
        final Set<String> visited = new TreeSet<String>();
        final GroupingMode currentMode = getConfiguration().getGroupMode();
        for (final GroupingTableColumn<T> column : getConfiguration().getAllColumns()) {
            for (final GroupingMode mode : column.getGroupingModes()) {
                if (visited.add(mode.getKey())) {
                    final MJCheckBoxMenuItem menuItem = new MJCheckBoxMenuItem(mode.getName());
                    if (currentMode != null && currentMode.getKey().equals(mode.getKey())) {
                        menuItem.setSelected(true);
                    }
                    if (column == getConfiguration().getGroupColumn()) {
                        menuItem.addActionListener(
                                new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        getConfiguration().ungroup();
                                    }
                                }
                        );
                    } else {
                        menuItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent event) {
                                getConfiguration().setGroupMode(column, mode);
                            }
                        });
                    }
                    items.add(menuItem);
                }
            }
        }
        return items;
    }

    /**
     * The collapse and expand actions change the tree first, which updates each row's group state
     * through the expansion listener, and then apply the bulk change in the configuration.
     */
    private void showGroupHeaderMenu(Point point) {
        final MJPopupMenu popupMenu = new MJPopupMenu();
        popupMenu.add(new MJAbstractAction(GroupingTableResources.getString("table.collapseAllGroups")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                collapseAll();
                getConfiguration().collapseAllGroups();
            }
        });
        popupMenu.add(new MJAbstractAction(GroupingTableResources.getString("table.expandAllGroups")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                expandFirstLevel();
                getConfiguration().expandAllGroups();
            }
        });
        popupMenu.add(new MJAbstractAction(GroupingTableResources.getString("table.stopGrouping")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                getConfiguration().ungroup();
            }
        });
        popupMenu.addSeparator();
        for (Component item : getGroupingMenuItems()) {
            popupMenu.add(item);
        }

        popupMenu.show(this, (int) point.getX(), (int) point.getY());
    }

    /**
     * Reordering is disabled and the dragged column cleared, so the press that opens the menu does
     * not also start a column drag; the header's mouseReleased handler turns reordering back on.
     */
    private void showTableHeaderMenu(Component c, Point point) {
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setDraggedColumn(null);
        final MJPopupMenu popupMenu = new MJPopupMenu();
        popupMenu.add(fColumnActions.createGroupingMenu());
        popupMenu.addSeparator();
        fColumnActions.addShowItems(popupMenu);
        popupMenu.show(c, (int) point.getX(), (int) point.getY());
    }

    /**
     * Rebuilds the column model from the configuration's visible columns. Any column drag in
     * progress is detached first and later re-pointed at the new TableColumn with the same key, so
     * the drag continues. Before old columns are discarded, widths of those no longer visible are
     * saved. Saved sizes are restored only once the table has a parent, and the resulting
     * preferred widths are written back to the configuration unless fixed.
     */
    private void setupColumnModel() {
        final TableColumn dragged = getTableHeader().getDraggedColumn();
        getTableHeader().setDraggedColumn(null);
        final Map<GroupingTableColumn<T>, TableColumn> columns = new LinkedHashMap<GroupingTableColumn<T>, TableColumn>();
        final List<GroupingTableColumn<T>> visibleColumns = getConfiguration().getVisibleColumns();
        for (final GroupingTableColumn<T> column : visibleColumns) {
            // The model index is the column's position in the visible list; getVisibleColumn and
            // the header click handler rely on this.
            final TableColumn displayColumn = new TableColumn(visibleColumns.indexOf(column));
            displayColumn.setIdentifier(column.getKey());
            columns.put(column, displayColumn);
            final TableCellRenderer cellRenderer = column.getCellRenderer(true);
            if (cellRenderer != null) {
                displayColumn.setCellRenderer(cellRenderer);
            }

            final TableCellRenderer headerRenderer = column.getSpecialHeaderRenderer(new BaseRenderer(column));
            if (headerRenderer != null) {
                displayColumn.setHeaderRenderer(headerRenderer);
            } else {
                displayColumn.setHeaderRenderer(new BaseSortableRenderer(column));
            }
        }
        // Removing column 0 repeatedly empties the model. Each removal also fires columnRemoved,
        // which keeps the width listener's mirror list in step.
        while (getColumnModel().getColumnCount() > 0) {
            final TableColumn column = getColumnModel().getColumn(0);
            if (column.getIdentifier() != null) {
                final GroupingTableColumn<T> configured = getConfiguration().getColumnByKey(column.getIdentifier().toString());
                if (configured != null && !getConfiguration().isColumnVisible(configured)) {
                    getConfiguration().setColumnSizeIfNotFixed(configured, column.getWidth());
                }
            }
            getColumnModel().removeColumn(column);
        }
        if (getParent() != null) {
            // Text widths are measured with the table's own font context when it has graphics, or
            // a default context otherwise, plus 10 pixels of padding.
            GroupingTableUtils.restoreColumnSizes(new Converter<String, Integer>() {
                public Integer convert(String originalValue) {
                    FontRenderContext fontRenderContext;
                    if (getGraphics() != null) {
                        fontRenderContext = ((Graphics2D) getGraphics()).getFontRenderContext();
                    } else {
                        fontRenderContext = new FontRenderContext(null, false, false);
                    }
                    return (int) getFont().getStringBounds(originalValue, fontRenderContext).getWidth() + 10;
                }
            }, getConfiguration(), columns);
        }
        // Adds columns in visible order; the LinkedHashMap preserves that order.
        for (final Map.Entry<GroupingTableColumn<T>, TableColumn> entry : columns.entrySet()) {
            getColumnModel().addColumn(entry.getValue());
            getConfiguration().setColumnSizeIfNotFixed(entry.getKey(), entry.getValue().getPreferredWidth());
        }
        if (dragged != null && dragged.getIdentifier() != null) {
            final TableColumn newDragged = columns.get(getConfiguration().getColumnByKey((String) dragged.getIdentifier()));
            if (newDragged != null) getTableHeader().setDraggedColumn(newDragged);
        }
    }

    /**
     * Base for columns with a special header renderer; it drops the label's icon and shows only
     * the column name.
     */
    private class BaseRenderer extends PlatformDelegatingHeaderRenderer {

        private final GroupingTableColumn<T> fColumn;

        BaseRenderer(GroupingTableColumn<T> column) {
            fColumn = column;
        }

        protected void modifyRenderer(Component comp, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (comp instanceof JLabel) {
                doModification(fColumn, (JLabel) comp, true);
            }
        }
    }

    /**
     * Default header renderer. It keeps the sort indicator icon set by the superclass and replaces
     * only the text and padding.
     */
    private class BaseSortableRenderer extends SortedTableHeaderRenderer {

        private final GroupingTableColumn<T> fColumn;

        BaseSortableRenderer(GroupingTableColumn<T> column) {
            fColumn = column;
        }

        @Override
        protected void modifyRenderer(Component comp, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.modifyRenderer(comp, table, value, isSelected, hasFocus, row, column);
            if (comp instanceof JLabel) {
                doModification(fColumn, (JLabel) comp, false);
            }
        }
    }

    /**
     * The label's text is always set from the column, replacing whatever value the renderer was
     * given.
     */
    private void doModification(final GroupingTableColumn<T> column, final JLabel label, boolean bRemoveIcon) {
        if (bRemoveIcon) {
            label.setIcon(null);
        }
        label.setText(column.getName());
        // On non-classic Windows appearances, pad the header label so icon and text are not too close.
        if (PlatformInfo.isWindows() && (!PlatformInfo.isWindowsClassicAppearance())) {
            label.setBorder(new EmptyBorder(4, 4, 4, 4));
        }
    }

    /**
     * The one-permit semaphore drops any rename that arrives while another is running, or before
     * the release queued after it has run on the event thread. The editor returns the renamed
     * item, or null to abandon the rename. The old item is swapped for the new one in one
     * immediately applied transaction, so the row lookup below already finds the new item. The
     * pending one-shot callback runs and is cleared, and then the new row is selected and scrolled
     * into view.
     */
    private class DefaultEditHandler implements GroupingTableModel.EditHandler<T> {
        private final Semaphore iLock = new Semaphore(1);

        public void rename(T item, GroupingTableColumn<T> column, String newValue) {
            if (iLock.tryAcquire()) {
                try {
                    final T renamed = column.getEditor().edit(GroupingTable.this, item, newValue);
                    // Returning here still reaches the finally block, so the permit is released.
                    if (renamed == null) return;
                    final GroupingTableTransaction<T> transaction = new GroupingTableTransaction<T>();
                    transaction.add(GroupingTableTransaction.Type.REMOVE, item);
                    transaction.add(GroupingTableTransaction.Type.ADD, renamed);
                    transaction.add(GroupingTableTransaction.Type.CHANGE, renamed);
                    getGroupingModel().applyTransactionImmediately(transaction);
                    if (fRunAfterNextEdit != null) {
                        fRunAfterNextEdit.run(renamed);
                        fRunAfterNextEdit = null;
                    }
                    final int index = getGroupingModel().rowIndexOf(renamed);
                    if (index > -1) {
                        getSelectionModel().setSelectionInterval(index, index);
                        scrollRowToVisible(index);
                    }
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            iLock.release();
                        }
                    });
                }
            }
        }
    }

   /**
    * On focus loss it saves the current selection colors and shows the unfocused ones; on gain it
    * restores the saved colors. The null checks make repeated loss events keep the first saved
    * colors rather than overwrite them with the unfocused ones.
    */
   private class TableAppearanceFocusListener implements AppearanceFocusListener {
        public void appearanceFocusGained(AppearanceFocusEvent event) {
            if (fSaveSelectionBackground != null) {
                final Color unfocusedSelectionBackgroundColor = fSaveSelectionBackground;
                fSaveSelectionBackground = null;
                setSelectionBackground(unfocusedSelectionBackgroundColor);
            }
            if (fSaveSelectionForeground != null) {
                final Color unfocusedSelectionForegroundColor = fSaveSelectionForeground;
                fSaveSelectionForeground = null;
                setSelectionForeground(unfocusedSelectionForegroundColor);

            }
            GroupingTable.this.repaint();
        }

        public void appearanceFocusLost(AppearanceFocusEvent event) {
            if (fSaveSelectionBackground == null) {
                final Color selectionBackgroundColor = getSelectionBackground();
                setSelectionBackground(ColorUtils.getUnfocusedSelectionBackgroundColor(GroupingTable.this));
                fSaveSelectionBackground = selectionBackgroundColor;
            }
            if (fSaveSelectionForeground == null) {
                final Color selectionForegroundColor = getSelectionForeground();
                setSelectionForeground(ColorUtils.getUnfocusedSelectionForegroundColor(GroupingTable.this));
                fSaveSelectionForeground = selectionForegroundColor;
            }
            GroupingTable.this.repaint();
        }
    }
}
