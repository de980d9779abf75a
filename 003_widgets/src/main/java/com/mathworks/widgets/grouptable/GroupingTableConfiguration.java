package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.CellSpan;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Converter;
import com.mathworks.util.MRUList;
import com.mathworks.util.MulticastChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Encapsulates the configuration of a GroupingTable, which specifies both the GroupingTable
 * columns and how items are sorted and grouped.
 */
public class GroupingTableConfiguration<T> {
    
    /** All columns in the table, in original order of definition. */
    private List<GroupingTableColumn<T>> fColumnsInDefaultOrder;
    /** All columns in the table, in display order. Each column may be configured as visible
     * and may have a fixed pixel width. */
    private List<ColumnConfiguration> fColumns;
    /** All pairs of visually-adjacent columns. */
    private List<GroupingTablePair<T>> fPairs;
    
    /** Providers of expansion content. */
    private List<ExpansionProvider<T>> fExpansionProviders;

    /** All vertical attributes known to this configuration. */
    private List<VerticalAttribute<T>> fAllVerticalAttributes;
    /** A set of vertical attributes which are currently displayed. */
    private Set<VerticalAttribute<T>> fVisibleVerticalAttributes;
    
    /** Groups which have been explicitly expanded or collapsed. */
    private Set<Group<T>> fExpandedGroups;
    /**
     * Kept disjoint from fExpandedGroups by setExpanded and by the expand-all and collapse-all
     * methods.
     */
    private Set<Group<T>> fCollapsedGroups;
    private MRUList<T> fExpandedItems;
    
    /** The estimated width in pixels for a display attribute, by key. */
    private Map<String, Integer> fAverageWidthEstimate;
    /**
     * Multiplies stored estimates in getScaledWidthEstimate; fixed widths are not scaled.
     */
    private double fWidthEstimateScaleFactor = 1.0;

    /** A serializer to load/save state. May be null. */
    private TableConfigurationSerializer<T> fSerializer;

    /** The main column of the table. May be null. */
    private GroupingTableColumn<T> fMainColumn;

    /** Fires when vertical attribute display is changed, so views can update positioning
     * on screen. */
    private MulticastChangeListener fVerticalAttributeDisplayChangeListener;
    
    /** Like fVerticalAttributeDisplayChangeListener, but fired before the whole grouping changes. */
    private MulticastChangeListener fGroupingWillChangeListener;
    
    /** A cache representing the CellSpan values as a function of column. Gets regenerated when
     * the visible columns change. */
    private CellSpan[] fCellSpanCache;
    
    /** A cache of the currently visible columns, in display order. Invalidated whenever
     * fColumns is modified. */
    private List<GroupingTableColumn<T>> fVisibleColumnsCache;
    
    /** A comparator applied before the sort column. May be null. */
    private Comparator<T> fPreSorter;
    /**
     * Null means no explicit sort; getAscendingSortComparator then uses the first visible column.
     */
    private GroupingTableColumn<T> fSortColumn;
    private boolean fSortDescending;
    /**
     * Null together with a null fGroupMode means the table is ungrouped.
     */
    private GroupingTableColumn<T> fGroupColumn;
    private GroupingMode<T> fGroupMode;
    
    /**
     * The first this many visible columns cannot be moved, used as move anchors or hidden.
     */
    private int fFixedPositionColumnCount;
    public static final String ALL_COLUMNS_PROPERTY = "all-columns";
    public static final String ALL_VERTICAL_ATTRIBUTES_PROPERTY = "all-vertical-attributes"; 
    public static final String VISIBLE_COLUMNS_PROPERTY = "visible-columns";
    public static final String ALL_COLUMN_SIZES_PROPERTY = "all-column-sizes";
    public static final String VISIBLE_COLUMN_SIZES_PROPERTY = "visible-column-sizes";
    public static final String COLUMN_POSITIONS_PROPERTY = "column-positions";
    public static final String EXPANDED_GROUPS_PROPERTY = "expanded-groups";
    public static final String COLLAPSED_GROUPS_PROPERTY = "collapsed-groups";
    public static final String SORT_COLUMN_PROPERTY = "sort-column";
    public static final String SORT_DESCENDING_PROPERTY = "sort-descending";
    public static final String EXPANSION_PROVIDERS_PROPERTY = "expansion-providers";
    public static final String GROUP_MODE_PROPERTY = "group-mode";
    public static final String PRE_SORTER_PROPERTY = "pre-sorter";
    public static final String VISIBLE_VERTICAL_ATTRIBUTES_PROPERTY = "visible-vertical-attributes";
    public static final String AFFORDANCES_PROPERTY = "affordances";

    private final PropertyChangeSupport fPropertySupport;

    private static final int EXPANDED_ITEM_LIMIT = 65536;

    /** Prefix used for column keys for vertical attribute columns. */
    private static final String VERTICAL_ATTRIBUTE_COLUMN_PREFIX = "__vertical_attribute:"; 
    
    public GroupingTableConfiguration(List<GroupingTableColumn<T>> columns) {
        this(columns, new ArrayList<GroupingTablePair<T>>());
    }

    public GroupingTableConfiguration(List<GroupingTableColumn<T>> columns, List<GroupingTablePair<T>> pairs) {
        this(columns, pairs, null);
    }
    
    public GroupingTableConfiguration (List<GroupingTableColumn<T>> columns, List<GroupingTablePair<T>> pairs, TableConfigurationSerializer<T> serializer) {
        // No main column, no vertical attributes and no fixed-position columns.
        this(columns, null, new ArrayList<VerticalAttribute<T>>(), pairs, serializer, 0);
    }
    
    public GroupingTableConfiguration(List<GroupingTableColumn<T>> allColumns,
                                      GroupingTableColumn<T> mainColumn,
                                      List<? extends VerticalAttribute<T>> verticalAttributes,
                                      List<GroupingTablePair<T>> pairs,
                                      TableConfigurationSerializer<T> serializer,
                                      int fixedPositionColumnCount) {
        
        fFixedPositionColumnCount = fixedPositionColumnCount;
        fSerializer = serializer;
        
        // Main column may be null
        fMainColumn = mainColumn;
        
        fColumnsInDefaultOrder = new ArrayList<GroupingTableColumn<T>>(allColumns);
        fColumns = new ArrayList<ColumnConfiguration>();
        fAverageWidthEstimate = new HashMap<String, Integer>();
        for (GroupingTableColumn<T> column : allColumns) {
            fColumns.add(new ColumnConfiguration(column));
        }
        
        // Add any given vertical attributes which should be shown as columns
        for (VerticalAttribute<T> attribute : verticalAttributes) {
            // These columns follow the regular ones and, like them, start visible.
            if (attribute.shouldShowInColumnWhenWide()) {
                fColumns.add(new ColumnConfiguration(createVerticalAttributeColumn(attribute)));
            }
        }
           
        fAllVerticalAttributes = new ArrayList<VerticalAttribute<T>>(verticalAttributes);
        
        fVerticalAttributeDisplayChangeListener = new MulticastChangeListener();
        fGroupingWillChangeListener = new MulticastChangeListener();
        
        fPairs = new ArrayList<GroupingTablePair<T>>(pairs);
        fExpandedGroups = new HashSet<Group<T>>();
        fCollapsedGroups = new HashSet<Group<T>>();
        fVisibleVerticalAttributes = new HashSet<VerticalAttribute<T>>();
        
        // Bounded list of expanded items; the least recently used ones are dropped beyond the limit
        fExpandedItems = new MRUList<T>(EXPANDED_ITEM_LIMIT);
        
        fExpansionProviders = new ArrayList<ExpansionProvider<T>>();
        
        fAffordances = new ArrayList<Affordance<T>>();

        // Order matters: the cell span cache is built from the visible columns cache.
        generateVisibleColumnsCache();
        generateCellSpanCache();
        
        // Created before load because any setter that load calls fires its event through this
        // object.
        fPropertySupport = new PropertyChangeSupport(this);
        if (fSerializer != null) {
            fSerializer.load(this);
            // Attached only after load, so restoring the state does not write it straight back
            // through the serializer.
            fPropertySupport.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent e) {
                    // Reads fSerializer when the event fires, not when this listener was added, so
                    // after switchConfiguration replaces the field, saves go through the new
                    // configuration's serializer. A configuration built without a serializer never
                    // gets this listener, even if it switches to one that has a serializer.
                    fSerializer.save(GroupingTableConfiguration.this);
                }
            });
        }
    }
    
    /** Construct a copy of a table configuration. Currently, this is used to save the
     * state of a table as it switches configurations. */
    private GroupingTableConfiguration(GroupingTableConfiguration<T> src) {
        // The serializer is shared, so a property change on the copy saves the copy's state
        // through it. load is not called here; all state comes from src. fFixedPositionColumnCount
        // is not copied and stays 0 in the copy.
        fSerializer = src.fSerializer;
        fMainColumn = src.fMainColumn;
        fWidthEstimateScaleFactor = src.fWidthEstimateScaleFactor;
        
        fColumnsInDefaultOrder = new ArrayList<GroupingTableColumn<T>>(src.fColumnsInDefaultOrder);
        // The list is new, but its ColumnConfiguration entries are the same objects as in src, so
        // a size or visibility change on one is seen by the other.
        fColumns = new ArrayList<ColumnConfiguration>(src.fColumns);
        fAverageWidthEstimate = new HashMap<String, Integer>(src.fAverageWidthEstimate);
        fAllVerticalAttributes = new ArrayList<VerticalAttribute<T>>(src.fAllVerticalAttributes);
        fVerticalAttributeDisplayChangeListener = new MulticastChangeListener();
        fGroupingWillChangeListener = new MulticastChangeListener();
        fPairs = new ArrayList<GroupingTablePair<T>>(src.fPairs);
        fExpandedGroups = new HashSet<Group<T>>(src.fExpandedGroups);
        fCollapsedGroups = new HashSet<Group<T>>(src.fCollapsedGroups);
        fVisibleVerticalAttributes = new HashSet<VerticalAttribute<T>>(src.fVisibleVerticalAttributes);
        fExpandedItems = new MRUList<T>(EXPANDED_ITEM_LIMIT);
        for (T t : src.fExpandedItems) {
            fExpandedItems.add(t);
        }
        fExpansionProviders = new ArrayList<ExpansionProvider<T>>(src.fExpansionProviders);
        fAffordances = new ArrayList<Affordance<T>>(src.fAffordances);
        fSortColumn = src.fSortColumn;
        fPreSorter = src.fPreSorter;
        fSortDescending = src.fSortDescending;
        fGroupColumn = src.fGroupColumn;
        fGroupMode = src.fGroupMode;

        generateVisibleColumnsCache();
        generateCellSpanCache();
        
        fPropertySupport = new PropertyChangeSupport(this);
        if (fSerializer != null) {
            fPropertySupport.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent e) {
                    fSerializer.save(GroupingTableConfiguration.this);
                }
            });
        }
    }
    
    /**
     * Switch to a given column configuration, and fire property changed events
     * @param newConfig new column configuration
     * @return old column configuration
     */
    public GroupingTableConfiguration<T> switchConfiguration(GroupingTableConfiguration<T> newConfig) {
        // Snapshot of the current state. It supplies the old value for every event below and is
        // what the caller gets back.
        GroupingTableConfiguration<T> oldConfig = new GroupingTableConfiguration<T>(this);
        
        // Columns
        fVerticalAttributeDisplayChangeListener = new MulticastChangeListener();
        // The line above starts a fresh display-change multicaster, so listeners added through
        // addVerticalAttributeDisplayChangeListener before the switch are no longer called.
        fPairs = new ArrayList<GroupingTablePair<T>>(newConfig.fPairs);
        fSerializer = newConfig.fSerializer;
        fMainColumn =  newConfig.fMainColumn;
        fColumnsInDefaultOrder = new ArrayList<GroupingTableColumn<T>> (newConfig.fColumnsInDefaultOrder);
        // Shares newConfig's ColumnConfiguration objects, so size and visibility changes made on
        // one configuration also show in the other.
        fColumns = new ArrayList<ColumnConfiguration>(newConfig.fColumns);
        generateVisibleColumnsCache();
        generateCellSpanCache();
        // Events fire part by part as each part is assigned, so a listener on one property may
        // still see later parts, such as sorting, grouping or attributes, with their old values.
        // PropertyChangeSupport skips an event whose old and new values are equal and non-null.
        fPropertySupport.firePropertyChange(ALL_COLUMNS_PROPERTY, oldConfig.getAllColumns(), getAllColumns());
        fPropertySupport.firePropertyChange(VISIBLE_COLUMNS_PROPERTY, oldConfig.getVisibleColumns(), getVisibleColumns());
        // Carries the same values as the all-columns event, so a change of display order is
        // reported under both names.
        fPropertySupport.firePropertyChange(COLUMN_POSITIONS_PROPERTY, oldConfig.getAllColumns(), getAllColumns()); //Same as all-columns
        fPropertySupport.firePropertyChange(ALL_COLUMN_SIZES_PROPERTY, oldConfig.getAllColumnSizes(), getAllColumnSizes());
        fPropertySupport.firePropertyChange(VISIBLE_COLUMN_SIZES_PROPERTY, oldConfig.getVisibleColumnSizes(), getVisibleColumnSizes());
        
        // Sorting
        fPreSorter = newConfig.fPreSorter;
        fPropertySupport.firePropertyChange(PRE_SORTER_PROPERTY, oldConfig.fPreSorter, fPreSorter);

        fSortColumn = newConfig.fSortColumn;
        fPropertySupport.firePropertyChange(SORT_COLUMN_PROPERTY, oldConfig.getSortColumn(), getSortColumn());
        
        fSortDescending = newConfig.fSortDescending;
        fPropertySupport.firePropertyChange(SORT_DESCENDING_PROPERTY, oldConfig.isSortedDescending(), isSortedDescending());
        
        // Grouping
        fGroupMode = newConfig.fGroupMode;
        fGroupColumn = newConfig.fGroupColumn;
        // Only the modes are compared, so a change of group column under an equal mode fires
        // nothing. Unlike setGroupMode, this switches at once and without notifying
        // grouping-will-change listeners.
        fPropertySupport.firePropertyChange(GROUP_MODE_PROPERTY, oldConfig.getGroupMode(), getGroupMode());
        
        // Expanded items
        fExpandedItems = new MRUList<T>(EXPANDED_ITEM_LIMIT);
        // Expanded items are replaced without any event, as in setExpanded(T, boolean).
        for (T t : newConfig.fExpandedItems) {
            fExpandedItems.add(t);
        }
        
        // Expansion providers
        fExpansionProviders = new ArrayList<ExpansionProvider<T>>(newConfig.fExpansionProviders);
        fPropertySupport.firePropertyChange(EXPANSION_PROVIDERS_PROPERTY, oldConfig.getExpansionProviders(), getExpansionProviders());
        
        // Affordances
        fAffordances = new ArrayList<Affordance<T>>(newConfig.fAffordances);
        fPropertySupport.firePropertyChange(AFFORDANCES_PROPERTY, oldConfig.getAffordances(), getAffordances());
        
        // Vertical attributes
        fAllVerticalAttributes = new ArrayList<VerticalAttribute<T>>(newConfig.fAllVerticalAttributes);
        fVisibleVerticalAttributes = new HashSet<VerticalAttribute<T>>(newConfig.fVisibleVerticalAttributes);
        fPropertySupport.firePropertyChange(ALL_VERTICAL_ATTRIBUTES_PROPERTY, oldConfig.getAllVerticalAttributes(), getAllVerticalAttributes());
        fPropertySupport.firePropertyChange(VISIBLE_VERTICAL_ATTRIBUTES_PROPERTY, oldConfig.getVisibleVerticalAttributes(), getVisibleVerticalAttributes());
        
        // Expanded groups
        fExpandedGroups = new HashSet<Group<T>>(newConfig.fExpandedGroups);
        fCollapsedGroups = new HashSet<Group<T>>(newConfig.fCollapsedGroups);
        fPropertySupport.firePropertyChange(EXPANDED_GROUPS_PROPERTY, oldConfig.getExpandedGroups(), getExpandedGroups());
        fPropertySupport.firePropertyChange(COLLAPSED_GROUPS_PROPERTY, oldConfig.getCollapsedGroups(), getCollapsedGroups());
        
        // The fixed-position column count, width estimates, scale factor and grouping-will-change
        // listeners are never taken from newConfig; they stay as they were on this instance.
        return oldConfig;
    }
    
    /**
     * Add a ChangeListener which fires before the grouping of the table changes.
     */
    public void addGroupingWillChangeListener(ChangeListener l) {
        fGroupingWillChangeListener.addChangeListener(l);
    }
    
    /**
     * Remove a ChangeListener added through addGroupingWillChangeListener.
     */
    public void removeGroupingWillChangeListener(ChangeListener l) {
        fGroupingWillChangeListener.removeChangeListener(l);
    }
    
    /* Property change listening infrastructure */
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }
    
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(property, listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(property, listener);
    }
    
    public int getFixedPositionColumnCount() {
        return fFixedPositionColumnCount;
    }

    /* Expansion providers */
    
    public List<ExpansionProvider<T>> getExpansionProviders() {
        return new ArrayList<ExpansionProvider<T>>(fExpansionProviders);
    }

    public void addExpansionProvider(ExpansionProvider<T> provider) {
        List<ExpansionProvider<T>> old = getExpansionProviders();
        fExpansionProviders.add(provider);
        fPropertySupport.firePropertyChange(EXPANSION_PROVIDERS_PROPERTY, old, getExpansionProviders());
    }
    
    public void removeExpansionProvider(ExpansionProvider<T> provider) {
        List<ExpansionProvider<T>> old = getExpansionProviders();
        fExpansionProviders.remove(provider);
        fPropertySupport.firePropertyChange(EXPANSION_PROVIDERS_PROPERTY, old, getExpansionProviders());
    }
    
    
    /* Column infrastructure methods */
    
    /** Returns the original definition order of all columns in the table, whether visible or not. */    
    public List<GroupingTableColumn<T>> getAllColumnsInDefaultOrder() {
        return new ArrayList<GroupingTableColumn<T>>(fColumnsInDefaultOrder);
    }
    /** Returns all columns in the table, in display order. Visible and invisible
     * columns are included. */
    public List<GroupingTableColumn<T>> getAllColumns() {
        List<GroupingTableColumn<T>> allcolumns = new ArrayList<GroupingTableColumn<T>>();
        for (ColumnConfiguration cc : fColumns) {
            allcolumns.add(cc.getColumn());
        }
        return allcolumns;
    }
    
    /** Returns a column by a string key. If no column in the table has the key,
     * this function returns null. */
    public GroupingTableColumn<T> getColumnByKey(String key) {
        for (GroupingTableColumn<T> column : getAllColumns()) {
            if (column.getKey().equals(key)) {
                return column;
            }
        }
        return null;
    }

    /** Moves a visible column. */
    public void moveColumn(GroupingTableColumn<T> column, final GroupingTableColumn<T> after, final GroupingTableColumn<T> before) {
        List<GroupingTableColumn<T>> visibleColumns = getVisibleColumns();
        int columnIndex = visibleColumns.indexOf(column);
        int afterIndex = after == null ? -1 : visibleColumns.indexOf(after);
        int beforeIndex = before == null ? -1 : visibleColumns.indexOf(before);
        
        // The first fFixedPositionColumnCount visible columns are pinned. A move is ignored if the
        // moved column or either anchor is among them. These indexes are visible positions, while
        // the move below works on positions among all columns.
        if ((columnIndex > -1 && columnIndex < fFixedPositionColumnCount)
            || (afterIndex > -1 && afterIndex < fFixedPositionColumnCount)
            || (beforeIndex > -1 && beforeIndex < fFixedPositionColumnCount)) {
            return;
        }

        List<GroupingTableColumn<T>> oldAvailableColumns = getAllColumns();
        // The column must belong to this configuration; an index of -1 makes fColumns.get throw.
        int index = getAllColumns().indexOf(column);
        ColumnConfiguration config = fColumns.get(index);
        // When both anchors are given, after wins. With neither, nothing moves and the event below
        // is suppressed because the lists are equal.
        if (after != null) {
            //remove the configuration from its current position
            fColumns.remove(index);
            //add the configuration at the target position
            int afterColumnIndex = getAllColumns().indexOf(after);
            fColumns.add(afterColumnIndex + 1, config);

        } else if (before != null) {
            //remove the configuration from its current position
            fColumns.remove(index);
            //add the configuration at the target position
            int beforeColumnIndex = getAllColumns().indexOf(before);
            fColumns.add(beforeColumnIndex, config);
        }
        //Update state
        generateVisibleColumnsCache();
        generateCellSpanCache();    
        fPropertySupport.firePropertyChange(COLUMN_POSITIONS_PROPERTY, oldAvailableColumns, getAllColumns());
    }

    /**
     * Determines if this is the main column
     */
    public boolean isMainColumn(GroupingTableColumn<T> column) {
        if (fMainColumn == null || column == null) {
            return false;
        }
        if (fMainColumn.equals(column)) {
            return true;
        }
        
        // Also need to check if this column is the second half of a pairing with the
        // main column
        int index = getVisibleColumns().indexOf(column);
        if (index < 0) {
            return false;
        }
        GroupingTableColumn<T> pairedColumn = getPairedColumn(index);
        return (pairedColumn != null && pairedColumn.equals(fMainColumn));
    }
    
    /** Returns whether a given column is currently visible in the table */
    public boolean isColumnVisible(GroupingTableColumn<T> column) {
        return getVisibleColumns().contains(column);
    }
    
    /** Returns the column in the table at the given index. Index 0 refers to the first
     * visible column, rather than the first column within the table. */
    public GroupingTableColumn<T> getVisibleColumn(int index) {
        return getVisibleColumns().get(index);
    }
    
    /** Returns the number of columns currently being displayed. */
    public int getVisibleColumnCount() {
        // Equals the visible column count as long as both caches are regenerated together.
        return fCellSpanCache.length;
    }
    
    public List<GroupingTableColumn<T>> getVisibleColumns() {
        // The cache list is replaced when regenerated, never changed in place, so a list returned
        // here keeps its contents afterwards. That is what lets callers use it as the old value of
        // an event. Before the first regeneration this returns an empty list.
        return fVisibleColumnsCache == null ? new ArrayList<GroupingTableColumn<T>>(0) : Collections.<GroupingTableColumn<T>>unmodifiableList(fVisibleColumnsCache);
    }

    /** Sets whether a column should be visible or not. */
    public void setColumnVisible(GroupingTableColumn<T> column, boolean visible) {
        // Throws for a column not in this configuration before anything is changed.
        ColumnConfiguration config = findConfiguration(column);
        List<GroupingTableColumn<T>> oldVisibleColumns = getVisibleColumns();
        int columnIndex = oldVisibleColumns.indexOf(column);
        if (columnIndex >= 0) {
            // Fixed-position columns can be shown but not hidden; the check uses their current
            // visible position.
            if (!visible && columnIndex < fFixedPositionColumnCount) {
                return;
            }
        }
        
        //change config
        config.setVisible(visible);
        generateVisibleColumnsCache();
        generateCellSpanCache();
        List<GroupingTableColumn<T>> newVisibleColumns = getVisibleColumns();
        
        //if column is added to table then take back some space from other columns
        if (newVisibleColumns.size() > oldVisibleColumns.size()) {
            takeSpaceBackFromOtherColumns(column);
        }
        fPropertySupport.firePropertyChange(VISIBLE_COLUMNS_PROPERTY, oldVisibleColumns, newVisibleColumns);
    }

    /** Take space back from other columns to fit new column in.
     * @param newColumn newly-added column
     */
    private void takeSpaceBackFromOtherColumns(GroupingTableColumn<T> newColumn) {
        List<GroupingTableColumn<T>> visibleColumns = getVisibleColumns();
        ColumnSize newColumnSize = null;
        List<GroupingTableColumn<T>> columnsToShrink = new ArrayList<GroupingTableColumn<T>>();
        int totalColumnWidth = 0;
        int newColumnEstimatedWidth = 0;
        for (GroupingTableColumn<T> column : visibleColumns) {
            ColumnSize size = getColumnSize(column);
            if (!size.isConfigured() && !isVerticalAttributeColumn(newColumn)) {
                // Nothing to do unless every visible column has a configured size
                return;
            }
            // A fixed-size new column ends the method, so no other column is shrunk for it.
            if (column.equals(newColumn)) {
                if (size.isFixed()) {
                    return;
                }
                newColumnSize = size;
            } else {
                if (!size.isFixed()) {
                    columnsToShrink.add(column);
                }
                totalColumnWidth += size.getSize();
                newColumnEstimatedWidth += getScaledWidthEstimate(column);
            }
        }
        
        //Narrow some columns to bring in the new column
        if (newColumnSize != null) {
            int index = visibleColumns.indexOf(newColumn);
            // For an ordinary column, the space to free is its own configured width. A vertical
            // attribute column gets at least 10 pixels, or its scaled estimate if that is larger.
            int widthToGive = isVerticalAttributeColumn(newColumn) ?
                    Math.max(totalColumnWidth - newColumnEstimatedWidth, Math.max(10, getScaledWidthEstimate(newColumn))) : newColumnSize.getSize();
            
            // Nothing is shrunk when the new column is the first visible one.
            if (index > 0) {
                //Shrink non-fixed columns, leaving each at least 10 pixels wide, until the new column fits
                for (GroupingTableColumn<T> columnToShrink : columnsToShrink) {
                    int columnToShrinkWidth = getColumnSize(columnToShrink).getSize();
                    // Example: a 120-pixel column with 200 still needed gives up 110 and drops to
                    // 10, leaving 90 to take from the next column.
                    int spaceToTake = Math.min(columnToShrinkWidth - 10, widthToGive);
                    // Shrunk columns become non-fixed, and no size events are fired for these
                    // changes.
                    setColumnSize(columnToShrink, false, columnToShrinkWidth - spaceToTake, false);
                    widthToGive -= spaceToTake;
                    if (widthToGive == 0) {
                        break;
                    }
                }
            }
        }
    }
    
    /* Column sizing and positioning */
    
    public Map<GroupingTableColumn<T>, ColumnSize> getAllColumnSizes() {
        // LinkedHashMap keeps display order for callers that iterate the map.
        Map<GroupingTableColumn<T>, ColumnSize> map = new LinkedHashMap<GroupingTableColumn<T>, ColumnSize>();
        for (ColumnConfiguration cc : fColumns) {
            map.put(cc.getColumn(), cc.getSize());
        }
        return map;
    }

    public Map<GroupingTableColumn<T>, ColumnSize> getVisibleColumnSizes() {
        Map<GroupingTableColumn<T>, ColumnSize> map = new LinkedHashMap<GroupingTableColumn<T>, ColumnSize>();
        for (ColumnConfiguration cc : fColumns) {
            if (cc.isVisible()) {
                map.put(cc.getColumn(), cc.getSize());
            }
        }
        return map;
    }
    
    public void setFixedColumnSize(GroupingTableColumn<T> column, int fixedWidth) {
        setColumnSize(column, true, fixedWidth);
    }
    
    public void setColumnSizeIfNotFixed(GroupingTableColumn<T> column, int width) {
        ColumnSize size = getColumnSize(column);
        // A fixed width stays as it is; only flexible or unconfigured columns take the new width.
        if (!size.isFixed()) {
            setColumnSize(column, false, width);
        }
    }
    
    /** Sets the size of a column and fires size change events. */
    private void setColumnSize(GroupingTableColumn<T> column, boolean fixed, int width) {
        setColumnSize(column, fixed, width, true); 
    }
    
    /** Sets the size of a column, optionally firing size change events. */
    private void setColumnSize(GroupingTableColumn<T> column, boolean fixed, int width,boolean fireEvents) { 
        ColumnConfiguration config = findConfiguration(column);
        Map<GroupingTableColumn<T>, ColumnSize> oldAllColumnSizes = getAllColumnSizes();
        Map<GroupingTableColumn<T>, ColumnSize> oldVisibleColumnSizes = getVisibleColumnSizes();
        
        // ColumnSize is immutable and is replaced here, so the old maps taken above keep the
        // previous sizes.
        config.setSize(new ColumnSize(fixed, width));
        
        if (fireEvents) {
        fPropertySupport.firePropertyChange(ALL_COLUMN_SIZES_PROPERTY, oldAllColumnSizes, getAllColumnSizes()); 
        fPropertySupport.firePropertyChange(VISIBLE_COLUMN_SIZES_PROPERTY, oldVisibleColumnSizes, getVisibleColumnSizes());
        }
    }
    
    public void convertToColumn(VerticalAttribute<T> attribute) {
        // Throws if the attribute cannot be a column. The attribute is hidden before its column is
        // shown, and showing the column can take space back from other columns.
        GroupingTableColumn<T> column = getColumnForVerticalAttribute(attribute);
        setVerticalAttributeVisible(attribute, false);
        setColumnVisible(column, true);
    }
    
    public void convertToVerticalAttribute(GroupingTableColumn<T> column) {
        // Throws unless the column is a vertical attribute column. The column is hidden before the
        // attribute is shown.
        VerticalAttribute<T> attribute = getVerticalAttributeForColumn(column);
        setColumnVisible(column, false);
        setVerticalAttributeVisible(attribute, true);
    }
    
    /**
     * Gives an estimate of the size of the display attribute.
     */
    public void setAverageWidthEstimate(String displayAttributeKey, Integer widthEstimate) {
        fAverageWidthEstimate.put(displayAttributeKey, widthEstimate);
    }
    
    /**
     * Returns the width estimate for a column, adjusted by the global scale factor.
     */
    public int getScaledWidthEstimate(GroupingTableColumn<T> column) {
        Integer widthEstimate = fAverageWidthEstimate.get(column.getKey());
        
        //Use the given column size if not yet a width estimate set
        if (widthEstimate == null && findConfiguration(column).getSize().isFixed()) {
            return findConfiguration(column).getSize().getSize();
        }
        
        //Use the verticalAttributeColumn width estimate
        if (widthEstimate == null && isVerticalAttributeColumn(column)) {
            return getScaledWidthEstimate(getVerticalAttributeForColumn(column));
        }
        
        return scaleWidthEstimate(widthEstimate);
    }
    
    public int getScaledWidthEstimate(VerticalAttribute<T> attribute) {
        return scaleWidthEstimate(fAverageWidthEstimate.get(attribute.getKey()));
    }
    
    /**
     * Affects only later estimates. No event fires, and stored sizes are unchanged.
     */
    public void setWidthEstimateScaleFactor(double scaleFactor) {
        fWidthEstimateScaleFactor = scaleFactor;
    }
    
    private int scaleWidthEstimate(Integer widthEstimate) {
        // Truncates toward zero: an estimate of 81 with factor 1.25 gives 101. A missing estimate
        // counts as 0.
        return widthEstimate == null ? 0 : (int)(fWidthEstimateScaleFactor * widthEstimate.intValue());
    }
    
    /* Display attributes */

    private GroupingTableColumn<T> createVerticalAttributeColumn(final VerticalAttribute<T> verticalAttribute) {
        // The key is the prefix plus the attribute key; for example, attribute key "size" gives
        // "__vertical_attribute:size". getColumnForVerticalAttribute and
        // getVerticalAttributeForColumn depend on this exact form.
        final String columnKey = VERTICAL_ATTRIBUTE_COLUMN_PREFIX + verticalAttribute.getKey();
        return new GroupingTableColumn<T>(columnKey, verticalAttribute.getName(), true, new Converter<T, String>() {
             public String convert(T item) {
                 return verticalAttribute.getText(item);
             }
        }); 
    }
    
    /**
     * Throws for an attribute that cannot be a column. Returns null if no column carries the
     * composite key.
     */
    public GroupingTableColumn<T> getColumnForVerticalAttribute(VerticalAttribute<T> verticalAttribute) {
        if (!verticalAttribute.shouldShowInColumnWhenWide()) {
            throw new IllegalArgumentException("Vertical attribute " + verticalAttribute.getKey() + " cannot be shown as a column");
        }
        final String columnKey = VERTICAL_ATTRIBUTE_COLUMN_PREFIX + verticalAttribute.getKey();
        for (GroupingTableColumn<T> column : getAllColumns()) {
            if (column.getKey().equals(columnKey)) {
                return column;
            }
        }
        return null;
    }
    
    public VerticalAttribute<T> getVerticalAttributeForColumn(GroupingTableColumn<T> column) {
        // Throws unless the key has the prefix. Returns null when no known vertical attribute has
        // the stripped key.
        if (!column.getKey().startsWith(VERTICAL_ATTRIBUTE_COLUMN_PREFIX)) {
            throw new IllegalArgumentException("Column " + column.getKey() + " does not represent a vertical attribute");
        }
        for (VerticalAttribute<T> verticalAttribute : getAllVerticalAttributes()) {
            if (verticalAttribute.getKey().equals(column.getKey().substring(VERTICAL_ATTRIBUTE_COLUMN_PREFIX.length()))) {
                return verticalAttribute;
            }
        }
        return null;
    }

    public boolean isVerticalAttributeColumn(GroupingTableColumn<T> column) {
        return column.getKey().startsWith(VERTICAL_ATTRIBUTE_COLUMN_PREFIX);
    }
    
    public ColumnSize getColumnSize(GroupingTableColumn<T> column) {
        return getAllColumnSizes().get(column);
    }

    /* Grouping mode infrastructure, including finding the currently active ones */
    
    /** Returns whether a group is explicitly marked as expanded. */
    public boolean isGroupExpanded(Group<T> group) {
        return getExpandedGroups().contains(group);
    }

    /** Returns whether a group is explicitly marked as collapsed. */
    public boolean isGroupCollapsed(Group<T> group) {
        return getCollapsedGroups().contains(group);
    }
    
    /** Returns a list of all groups which have been expanded. */
    public Set<Group<T>> getExpandedGroups() {
        return new HashSet<Group<T>>(fExpandedGroups);
    }
    
    /** Returns a list of all groups which have been collapsed. */
    public Set<Group<T>> getCollapsedGroups() {
        return new HashSet<Group<T>>(fCollapsedGroups);
    }
    
    /** All vertical attributes, visible and invisible. */
    public List<VerticalAttribute<T>> getAllVerticalAttributes() {
        return new ArrayList<VerticalAttribute<T>>(fAllVerticalAttributes);
    }
    
    public int getVisibleVerticalAttributeCount() {
        return fVisibleVerticalAttributes.size();
    }
    
    /** The visible vertical attributes, in the order of all vertical attributes. */
    public List<VerticalAttribute<T>> getVisibleVerticalAttributes() {
        List<VerticalAttribute<T>> attributes = new ArrayList<VerticalAttribute<T>>();
        for (VerticalAttribute<T> attribute : getAllVerticalAttributes()) {
            if (fVisibleVerticalAttributes.contains(attribute)) {
                attributes.add(attribute);
            }
        }
        return attributes;
    }
    
    /** Returns whether the vertical attribute is currently visible (either as a column
     * or a vertical attribute). */
    public boolean isVerticalAttributeOrColumnVisible(VerticalAttribute<T> attribute) {
        // The || order matters: getColumnForVerticalAttribute throws for attributes that cannot be
        // columns, so it is reached only for those that can.
        return (fVisibleVerticalAttributes.contains(attribute)
                || (attribute.shouldShowInColumnWhenWide()
                        && isColumnVisible(getColumnForVerticalAttribute(attribute))));
    }

    /** 
     * Display or hide a vertical attribute. When hiding an attribute that is not shown as a
     * vertical attribute but can be shown as a column, its column is hidden instead.
     */
    public void setVerticalAttributeVisible(VerticalAttribute<T> attribute, boolean visible) {
        if (!getAllVerticalAttributes().contains(attribute)) {
            throw new IllegalArgumentException("Unknown vertical attribute: " + attribute);
        }
        
        // This branch returns without firing the visible-vertical-attributes event. The column
        // change fires its own visible-columns event.
        if (!visible
                && !fVisibleVerticalAttributes.contains(attribute)
                && attribute.shouldShowInColumnWhenWide()) {
            GroupingTableColumn<T> attributeColumn = getColumnForVerticalAttribute(attribute);
            if (isColumnVisible(attributeColumn)) {
                //Hide the column
                setColumnVisible(attributeColumn, false);
            }
            return;
        }
        
        List<VerticalAttribute<T>> oldVisibleAttributes = getVisibleVerticalAttributes();
        if (visible) {
            fVisibleVerticalAttributes.add(attribute);
            // While the attribute is visible, its display changes reach listeners added through
            // addVerticalAttributeDisplayChangeListener.
            attribute.addDisplayChangeListener(fVerticalAttributeDisplayChangeListener);
        } else {
            fVisibleVerticalAttributes.remove(attribute);
            attribute.removeDisplayChangeListener(fVerticalAttributeDisplayChangeListener);
        }
        List<VerticalAttribute<T>> newVisibleAttributes = getVisibleVerticalAttributes();
        fPropertySupport.firePropertyChange(VISIBLE_VERTICAL_ATTRIBUTES_PROPERTY, oldVisibleAttributes, newVisibleAttributes);
    }
    
    public void addVerticalAttributeDisplayChangeListener(ChangeListener l) {
        fVerticalAttributeDisplayChangeListener.addChangeListener(l);
    }
    
    public void removeVerticalAttributeDisplayChangeListener(ChangeListener l) {
        fVerticalAttributeDisplayChangeListener.removeChangeListener(l);
    }
    
    private List<Affordance<T>> fAffordances;
    /** 
     * Append affordance onto the list of affordances. 
     */
    public void addAffordance(Affordance<T> affordance) {
        List<Affordance<T>> oldAffordances = getAffordances();
        fAffordances.add(affordance);
        fPropertySupport.firePropertyChange(AFFORDANCES_PROPERTY, oldAffordances, getAffordances());
    }
    
    /**
     * Remove first occurrence of affordance in the list. If no matching affordance exists in the list,
     * then the list is not changed.
     */
    public void removeAffordance(Affordance<T> affordance) {
        List<Affordance<T>> oldAffordances = getAffordances();
        fAffordances.remove(affordance);
        fPropertySupport.firePropertyChange(AFFORDANCES_PROPERTY, oldAffordances, getAffordances());
    }
    
    public List<Affordance<T>> getAffordances() {
        return new ArrayList<Affordance<T>>(fAffordances);
    }
    
    /**
     * Marks a group as expanded or not. 
     */
    public void setExpanded(Group<T> group, boolean expanded) {
        // The group ends up in exactly one of the two sets, so explicit expanded and collapsed
        // marks never overlap. A group in neither set has no explicit mark.
        Set<Group<T>> from = expanded ? fCollapsedGroups : fExpandedGroups;
        Set<Group<T>> to = expanded ? fExpandedGroups : fCollapsedGroups;
        Set<Group<T>> oldCollapsedGroups = getCollapsedGroups();
        Set<Group<T>> oldExpandedGroups = getExpandedGroups();
        
        to.add(group);
        from.remove(group);
        
        fPropertySupport.firePropertyChange(EXPANDED_GROUPS_PROPERTY, oldExpandedGroups, getExpandedGroups());
        fPropertySupport.firePropertyChange(COLLAPSED_GROUPS_PROPERTY, oldCollapsedGroups, getCollapsedGroups());
    }
    
    /**
     * Marks an item as expanded or not. 
     */
    public void setExpanded(T item, boolean expanded) {
        // Fires no property change, so nothing triggers a save.
        if (!expanded) {
            fExpandedItems.remove(item);
        } else {
            fExpandedItems.add(item);
        }
    }
    
    /**
     * Marks all groups as collapsed.
     */
    public void collapseAllGroups() {
        Set<Group<T>> oldExpandedGroups = getExpandedGroups();
        Set<Group<T>> oldCollapsedGroups = getCollapsedGroups();
        // Only groups explicitly marked expanded move over; groups never marked stay unmarked.
        fCollapsedGroups.addAll(fExpandedGroups);
        fExpandedGroups.clear();
        fPropertySupport.firePropertyChange(EXPANDED_GROUPS_PROPERTY, oldExpandedGroups, getExpandedGroups());
        fPropertySupport.firePropertyChange(COLLAPSED_GROUPS_PROPERTY, oldCollapsedGroups, getCollapsedGroups());
    }
    
    /**
     * Marks all groups as expanded.
     */
    public void expandAllGroups() {
        Set<Group<T>> oldExpandedGroups = getExpandedGroups();
        Set<Group<T>> oldCollapsedGroups = getCollapsedGroups();
        fExpandedGroups.addAll(fCollapsedGroups);
        fCollapsedGroups.clear();
        fPropertySupport.firePropertyChange(EXPANDED_GROUPS_PROPERTY, oldExpandedGroups, getExpandedGroups());
        fPropertySupport.firePropertyChange(COLLAPSED_GROUPS_PROPERTY, oldCollapsedGroups, getCollapsedGroups());
    }
    
    /**
     * Returns whether a given item is expanded.
     */
    public boolean isExpanded(T item) {
        return fExpandedItems.contains(item);
    }

    public Set<T> getExpandedItems() {
        Set<T> items = new HashSet<T>();
        items.addAll(Arrays.asList(fExpandedItems.toArray(null)));
        return items;
    }
    
    /** True if anything at all is expanded. */
    public boolean hasAnythingExpanded() {
        return (fExpandedItems.size() > 0 || !fExpandedGroups.isEmpty());
    }

    /**
     * Returns the column used to group the table. May return null.
     */
    public GroupingTableColumn<T> getGroupColumn() {
        return fGroupColumn;
    }
    
    /**
     * Returns whether the given group column and mode represent the current mode.
     */
    public boolean isCurrentGroupMode(GroupingTableColumn<T> column, GroupingMode<T> mode) {
        // Ungrouped means both column and mode are null. A state where only one of them is null
        // never matches.
        return ((column == null && mode == null && fGroupMode == null && fGroupColumn == null)
                || (fGroupMode != null && fGroupColumn != null && fGroupColumn.equals(column) && fGroupMode.equals(mode)));
    }
    
    /**
     * Returns the current grouping mode. May return null.
     */
    public GroupingMode<T> getGroupMode() {
        return fGroupMode;
    }
    
    /**
     * Convenience method to ungroup.
     */
    public void ungroup() {
        setGroupMode(null, null);
    }

    /**
     * Sets the grouping mode in the table. Passing in null values removes grouping.
     * Grouping-will-change listeners are notified on the event dispatch thread before the
     * mode is changed.
     */
    public void setGroupMode(final GroupingTableColumn<T> column, final GroupingMode<T> mode) {

        // Will-change listeners run first. The actual change is queued with invokeLater, so it
        // happens in a later event, after those listeners return and after anything they have
        // already queued. Until then, getGroupMode still returns the old mode.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fGroupingWillChangeListener.stateChanged(new ChangeEvent(GroupingTableConfiguration.this));
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        GroupingMode<T> oldMode = getGroupMode();
                        fGroupMode = mode;
                        fGroupColumn = column;
                        // The event compares modes only, so changing the column under an equal
                        // mode fires nothing.
                        fPropertySupport.firePropertyChange(GROUP_MODE_PROPERTY, oldMode, fGroupMode);
                    }
                });
            }
        });
    }
    
    public GroupingTableColumn<T> getSortColumn() {
        return fSortColumn;
    }
    
    public int getSortColumnIndex() {
        GroupingTableColumn<T> sortColumn = getSortColumn();
        if (sortColumn == null) {
            return -1;
        }
        // Returns -1 when there is no sort column or when it is hidden.
        return getVisibleColumns().indexOf(sortColumn);
    }
    
    public boolean isSortedDescending() {
        return fSortDescending;
    }
    
    /**
     * Returns a comparator which sorts according to the currently defined rules.
     */
    public Comparator<T> getAscendingSortComparator() {
        // Reads the fields at compare time, so one comparator follows later sort changes. The
        // descending flag is not applied here.
        return new Comparator<T>() {
            public int compare(T o1, T o2) {
                // A non-zero pre-sorter result decides; the sort column only breaks its ties.
                if (fPreSorter != null) {
                    int score = fPreSorter.compare(o1, o2);
                    if (score != 0) {
                        return score;
                    }
                }
                
                //Sort by first column if no sort column defined
                GroupingTableColumn<T> sortColumn = getSortColumn();
                // Needs at least one visible column when no sort column is set.
                if (sortColumn == null) {
                    sortColumn = getVisibleColumns().get(0);
                }
                
                return sortColumn.getComparator().compare(o1, o2);
            }
        };
    }
    
    /** Sets the pre-sorter field. May be null. The pre-sorter will
     * be evaluated before any sort order is evaluated. A property change is fired
     * so that listeners can refresh.
     */
    public void setPreSorter(Comparator<T> preSorter) {
        Comparator<T> oldPreSorter = fPreSorter;
        fPreSorter = preSorter;
        fPropertySupport.firePropertyChange(PRE_SORTER_PROPERTY, oldPreSorter, fPreSorter);
    }
    
    public void setSortColumnOrToggleDirection(GroupingTableColumn<T> column) {
        // Example: choosing the current ascending column makes it descending. Choosing it again,
        // or choosing another column, sorts ascending.
        setSortColumnAndDescending(column, (fSortColumn != null && column != null && fSortColumn.equals(column) && !fSortDescending));
    }
    
    /** Using null column values removes sort specification. */
    public void setSortColumnAndDescending(GroupingTableColumn<T> column, boolean descending) {
        GroupingTableColumn<T> oldSort = getSortColumn();
        boolean oldDescending = isSortedDescending();
        fSortColumn = column;
        // Two separate events, so listeners of the column event still see the old descending flag.
        fPropertySupport.firePropertyChange(SORT_COLUMN_PROPERTY, oldSort, fSortColumn);
        fSortDescending = descending;
        fPropertySupport.firePropertyChange(SORT_DESCENDING_PROPERTY, oldDescending, fSortDescending);
    }
    
    /**
     * Returns the column paired with the visible column at the given index, if any; returns null otherwise.
     */
    public GroupingTableColumn<T> getPairedColumn(int index) {
        // index is a visible position; out-of-range values throw from List.get.
        GroupingTableColumn<T> column = getVisibleColumns().get(index);
        GroupingTablePair<T> pair = getPair(column);
        if (pair != null) {
            return pair.getFirstColumn().equals(column) ? pair.getSecondColumn() : pair.getFirstColumn();
        }
        return null;
    }
    
    /**
     * Returns the pair that includes the column at the given index. Returns null if this column
     * is not included in a pair.
     */
    public GroupingTablePair<T> getPair(int index) {
        return getPair(getVisibleColumns().get(index));
    }
    
    /**
     * Returns the pair, if any, that includes this column. Returns null if there is no pair
     * that includes this column. */
    public GroupingTablePair<T> getPair(GroupingTableColumn<T> column) {
        List<GroupingTableColumn<T>> visibleColumns = getVisibleColumns();
        int index = visibleColumns.indexOf(column);
        // A hidden or unknown column is never part of a pair.
        if (index == -1) {
            return null;
        }
        // A pair with the following visible column is checked before one with the preceding
        // column, so a column that could pair both ways is treated as the left half. Adjacency is
        // by visible order: hidden columns in between do not separate a pair.
        if (index < visibleColumns.size() - 1) {
            GroupingTableColumn<T> next = visibleColumns.get(index + 1);
            for (GroupingTablePair<T> pair : fPairs) {
                if (pair.matches(column, next)) {
                    return pair;
                }
            }
        }
        if (index > 0 && visibleColumns.size() > 1) {
            GroupingTableColumn<T> prev = visibleColumns.get(index - 1);
            for (GroupingTablePair<T> pair : fPairs) {
                if (pair.matches(prev, column)) {
                    return pair;
                }
            }
        }
        return null;
    }
    
    public CellSpan getCellSpan(int row, int columnIndex) {
        // An index outside the cached range gets a single-column span at that index instead of
        // throwing.
        if (columnIndex < 0 || columnIndex >= fCellSpanCache.length) {
            return new GroupingTableCellSpan(row, columnIndex, 1);
        } else {
            return new GroupingTableCellSpan(row, fCellSpanCache[columnIndex].getColumn(), fCellSpanCache[columnIndex].getColumnSpan());
        }
    }
    
    private void generateVisibleColumnsCache() {
        fVisibleColumnsCache = new ArrayList<GroupingTableColumn<T>>();
        for (ColumnConfiguration columnConfiguration : fColumns) {
            if (columnConfiguration.isVisible()) {
                fVisibleColumnsCache.add(columnConfiguration.getColumn());
            }
        }
    }
    
    /**
     * Builds one span per visible column from the visible columns cache, so it must run after
     * generateVisibleColumnsCache. Example: visible A, B, C with a pair on A and B gives (column
     * 0, span 2), (column 0, span 2), (column 2, span 1); both paired cells point at the left one.
     * Row is stored as 0 and supplied by getCellSpan.
     */
    private void generateCellSpanCache() {
        List<GroupingTableColumn<T>> visibleColumns = getVisibleColumns();
        fCellSpanCache = new CellSpan[visibleColumns.size()];
        for (int i = 0; i < visibleColumns.size(); i++) {
            GroupingTableColumn<T> column = visibleColumns.get(i);
            GroupingTablePair<T> pair = getPair(column);
            if (pair != null) {
                if (pair.getFirstColumn().equals(column)) {
                    fCellSpanCache[i] = new GroupingTableCellSpan(0, i, 2);
                } else {
                    fCellSpanCache[i] = new GroupingTableCellSpan(0, i-1, 2);
                }
            } else {
                fCellSpanCache[i] = new GroupingTableCellSpan(0, i, 1);
            }
        }
    }
    
    /*
     * Convenience method for setting the column display order with column keys.
     */
    public void setColumnDisplayOrder(List<GroupingTableColumn<T>> displayOrderColumns) {
        List<String> columnKeys =new ArrayList<String>();
        for (GroupingTableColumn<T> column : displayOrderColumns) {
            columnKeys.add(column.getKey());
        }
        setColumnDisplayOrderByKeys(columnKeys);
    }
    
    /**
     * Set the display order 
     */
    public void setColumnDisplayOrderByKeys (final List<String> columnKeys) {
        
        //Replace vertical attribute key with vertical attribute column key
        for (int i = 0; i < columnKeys.size(); i++) {
            // Writes into columnKeys, so the caller's list must be mutable and afterwards holds
            // the prefixed keys.
            String key = columnKeys.get(i);
            for (VerticalAttribute<T> verticalAttribute : getAllVerticalAttributes()) {
                if (verticalAttribute.shouldShowInColumnWhenWide() && verticalAttribute.getKey().equals(key)) {
                    // Example: the key "size", for an attribute that can be a column, becomes
                    // "__vertical_attribute:size".
                    columnKeys.set(i, VERTICAL_ATTRIBUTE_COLUMN_PREFIX + key);
                    break;
                }
            }
        }
        
        final List<GroupingTableColumn<T>> oldAvailableColumns = getAllColumns();
        List<GroupingTableColumn<T>> oldVisibleColumns = getVisibleColumns();
        // Collections.sort is stable, so columns that compare equal keep their current relative
        // order.
        Collections.sort(fColumns, new Comparator<ColumnConfiguration>() {
            public int compare(ColumnConfiguration o1, ColumnConfiguration o2) {
                int o1Index = columnKeys.indexOf(o1.getColumn().getKey());
                int o2Index = columnKeys.indexOf(o2.getColumn().getKey());
                
                //If not found then take negative of the original index
                if (o1Index < 0) {
                    o1Index = - oldAvailableColumns.indexOf(o1.getColumn());
                }
                if (o2Index < 0) {
                    o2Index = - oldAvailableColumns.indexOf(o2.getColumn());
                }
                return o1Index - o2Index; 
            }
        });
        
        //Swap fixed-position columns back to the beginning so their position doesn't change during re-ordering.
        List<GroupingTableColumn<T>> newAvailableColumns = getAllColumns();
        
        for (int i = 0; i < Math.min(oldAvailableColumns.size(), fFixedPositionColumnCount); i++) {
            int index = newAvailableColumns.indexOf(oldAvailableColumns.get(i));
            Collections.swap(fColumns, i, index);
            Collections.swap(newAvailableColumns, i, index);
        }
        
        generateVisibleColumnsCache();
        generateCellSpanCache();
        fPropertySupport.firePropertyChange(ALL_COLUMNS_PROPERTY, oldAvailableColumns, getAllColumns());
        fPropertySupport.firePropertyChange(VISIBLE_COLUMNS_PROPERTY, oldVisibleColumns, getVisibleColumns());
    }
    
    /* Internal helper methods */
    
    /** Find the configuration object for a column. */
    private ColumnConfiguration findConfiguration(GroupingTableColumn<T> column) {
        for (ColumnConfiguration cc : fColumns) {
            if (cc.getColumn().equals(column)) {
                return cc;
            }
        }
        // Matching uses equals; a column not in fColumns throws here.
        throw new IllegalArgumentException("Column not supported by this configuration: " + column.getKey());
    }

    /* Column configuration */
    
    public static class ColumnSize {
        /**
         * Immutable. An unconfigured size means the default sizing should be used, and getSize
         * throws for it.
         */
        private final boolean fFixed;
        private final boolean fConfigured;
        private final int fSize;

        /*
         * Represents a flexible size configuration for the column
         */
        public ColumnSize() {
            this.fFixed = false;
            this.fSize = 0;
            this.fConfigured = false;
        }

        /*
         * Represents a non-default ColumnSize for the column
         */
        public ColumnSize(boolean fixed, int size) {
            this.fFixed = fixed;
            this.fSize = size;
            this.fConfigured = true;
        }

        public boolean isConfigured() {
            return fConfigured;
        }
        
        public boolean isFixed() {
            return fFixed;
        }

        public int getSize() {
            if (!fConfigured) {
                throw new IllegalStateException("The size of this column is not currently configured; a default sizing should be used.");
            }
            return fSize;
        }
        
        @Override
        public boolean equals(Object object) {
            // Unconfigured sizes always have fSize 0, so any two of them are equal.
            return object instanceof ColumnSize && ((ColumnSize)object).isFixed() == this.isFixed() && ((ColumnSize)object).isConfigured() == this.isConfigured() && ((ColumnSize)object).fSize == this.fSize;
        }
    }
    
    private class ColumnConfiguration {
        private final GroupingTableColumn<T> fColumn;
        private boolean fVisible;
        private ColumnSize fSize;
        
        /**
         * Every column starts visible with an unconfigured size.
         */
        ColumnConfiguration(GroupingTableColumn<T> column) {
            fColumn = column;
            fVisible = true;
            fSize = new ColumnSize();
        }
        
        GroupingTableColumn<T> getColumn() {
            return fColumn;
        }
        
        void setSize(ColumnSize size) {
            fSize = size;
        }
        
        ColumnSize getSize() {
            return fSize;
        }
        
        void setVisible(boolean visible) {
            fVisible = visible;
        }
        
        boolean isVisible() {
            return fVisible;
        }
    }
}
