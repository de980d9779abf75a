/*
 * A JIDE expandable row in a grouping table that is either a group header, when built with a
 * Group, or an item row, when built with an item, and may be a placeholder that stands in for
 * children not yet loaded. Item rows cache the text of each vertical attribute, filled lazily by
 * the populator's loaders and cleared by updateItem. Item rows also create an expansion context on
 * first initialization; it decides whether the row is expandable and seeds one placeholder child.
 * Expanding populates the real children; collapsing replaces them with a single placeholder. The
 * attribute cache uses its own monitor as a lock, while fContextLock guards the context and the
 * initialized flag.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.DefaultExpandableRow;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.WorkMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Row in a grouping table.
 */
public final class GroupingTableRow<T> extends DefaultExpandableRow {
    /**
     * Non-null only for group rows; getValueAt, equals and hashCode branch on it.
     */
    private final Group<T> fGroup;
    /**
     * Placeholder rows never get an expansion context and never queue load requests.
     */
    private final boolean fIsPlaceholder;
    /**
     * Null for group rows; for item rows it reacts to changes reported by the expansion context.
     */
    private final ExpansionChangeListener<T> fExpansionChangeListener;
    private final GroupingTableConfiguration<T> fConfiguration;
    private final GroupingTablePopulator<T> fPopulator;
    /**
     * Cache from attribute to loaded text, also used as the lock that guards it. A key mapped to
     * null still counts as loaded.
     */
    private final Map<VerticalAttribute<T>, String> fVerticalAttributeValues;
    private final Object fContextLock;

    /** If this row is expandable, the context we will use to lazily
     * populate it. Guarded by fContextLock. */
    private CombinedExpansionContext<T> fExpansionContext;
    /**
     * Set when expansion starts populating children and cleared when a collapse leaves a
     * placeholder, so repeated expands do not repopulate.
     */
    private boolean fChildrenPopulated;
    private boolean fExpandableStateInitialized;
    /**
     * Once set, initializeExpandableState does no further expansion work.
     */
    private boolean fDisposed;
    /**
     * Null for group rows, so every attribute method returns early for them; updateItem replaces
     * it.
     */
    private T fItem;

    GroupingTableRow(
            GroupingTableConfiguration<T> config, GroupingTablePopulator<T> populator,
            Group<T> group) {
        fGroup= group;
        fItem= null;
        // Group rows get no listener, and because fItem is null they never create an expansion
        // context either.
        fExpansionChangeListener= null;
        fPopulator= populator;
        fIsPlaceholder= false;
        fConfiguration= config;

        fVerticalAttributeValues= new HashMap<VerticalAttribute<T>, String>();
        fContextLock= new Object();
    }
    
    GroupingTableRow(
            GroupingTableConfiguration<T> configuration, GroupingTablePopulator<T> populator,
            T item) {
        this(configuration, populator, item, false);
    }

    private GroupingTableRow(
            GroupingTableConfiguration<T> configuration, GroupingTablePopulator<T> populator,
            T item, boolean placeholder) {
        fConfiguration= configuration;
        fGroup= null;
        fPopulator= populator;
        fItem= item;
        fIsPlaceholder= placeholder;

        // Item rows usually carry few attributes, hence the small initial capacity.
        fVerticalAttributeValues= new HashMap<VerticalAttribute<T>, String>(2);
        fContextLock= new Object();

        // In the case where there are no children, we do not know
        // the expansion state yet - we don't schedule a lookup right away, as
        // it does no good to create the context ahead of time if the
        // row isn't currently visible or if it will never be expanded.
        // In fact, the context can be heavyweight, so it is best to
        // completely defer its creation.
        fExpansionChangeListener=
            new ExpansionChangeListener<T>() {
                public void childrenChanged(GroupingTableTransaction<T> transaction) {
                    // A collapsed row holds only a placeholder, so child changes are ignored until
                    // it is expanded and repopulated.
                    if(!isExpanded()) {
                        return;
                    }
                    // Rows created by this transaction inherit this row's placeholder flag.
                    transaction.apply(createTransactionTarget(placeholder));
                    return;
                }

                public void hasChildrenChanged() {
                    MJUtilities.runOnEventDispatchThread(
                        new Runnable() {
                            public void run() {
                                if(!isExpanded()) {
                                    // setChildren marks the state initialized, so the flag must be
                                    // reset after it; notifyVisible then queues a new
                                    // initialization that rechecks whether the row has children.
                                    setChildren(new ArrayList<GroupingTableRow>(0));
                                    fExpandableStateInitialized= false;
                                    fPopulator.notifyVisible(GroupingTableRow.this);
                                }
                            }
                        }
                    );
                }
            };
    }
    
    public int getLoadedVerticalAttributeCount() {
        return getLoadedVerticalAttributes().size();
    }
    
    /**
     * True when some visible attribute that should currently show has no cache entry: every
     * attribute shows while the row is expanded, and only those that ask for it show while it is
     * collapsed. Always false for group rows.
     */
    public boolean isAnyVerticalAttributeMissing() {
        final T item= fItem;
        if(item==null) {
            return false;
        }
        
        synchronized(fVerticalAttributeValues) {
            for(VerticalAttribute<T> verticalAttribute : fConfiguration.getVisibleVerticalAttributes()) {
                final boolean canWarrantLoading= isExpanded() || verticalAttribute.shouldShowWhenCollapsed(item);
                if(canWarrantLoading && !fVerticalAttributeValues.containsKey(verticalAttribute)) {
                    return true;
                }
            }
        }

        return false;
    }
    
    void loadAllNonLoadedVerticalAttributes() {
        final T item= fItem;
        if(item==null) {
            return;
        }

        // Unlike isAnyVerticalAttributeMissing, this loads every visible attribute whatever the
        // expansion state.
        for(VerticalAttribute<T> verticalAttribute : fConfiguration.getVisibleVerticalAttributes()) {
            getOrLoadVerticalAttribute(verticalAttribute);
        }
    }

    /**
     * Returns the shown attributes in visible order, leaving out missing, null and blank values;
     * for example, a cached value of "  " is left out.
     */
    public LinkedHashMap<VerticalAttribute<T>, String> getLoadedVerticalAttributes() {
        final LinkedHashMap<VerticalAttribute<T>, String> attribMap=
                new LinkedHashMap<VerticalAttribute<T>, String>();
        
        synchronized(fVerticalAttributeValues) {
            final T item= fItem;
            if(item==null) {
                return attribMap;
            }

            for(VerticalAttribute<T> verticalAttribute : fConfiguration.getVisibleVerticalAttributes()) {
                final boolean canWarrantLoading= isExpanded() || verticalAttribute.shouldShowWhenCollapsed(item);
                if(canWarrantLoading && fVerticalAttributeValues.containsKey(verticalAttribute)) {
                    final String verticalAttributeValue= fVerticalAttributeValues.get(verticalAttribute);
                    if(verticalAttributeValue==null || verticalAttributeValue.trim().length()<=0) {
                        continue;
                    }
                    attribMap.put(verticalAttribute, verticalAttributeValue);
                }
            }
        }
        
        return attribMap;
    }
    
    /**
     * getText runs while the cache lock is held, so concurrent callers for the same row wait; the
     * result is cached even when it is null.
     */
    private String getOrLoadVerticalAttribute(VerticalAttribute<T> verticalAttribute) {
        final T item= fItem;
        if(item==null) {
            return null;
        }

        synchronized(fVerticalAttributeValues) {
            if(!fVerticalAttributeValues.containsKey(verticalAttribute)) {
                fVerticalAttributeValues.put(verticalAttribute, verticalAttribute.getText(item));
            }
        
            return fVerticalAttributeValues.get(verticalAttribute);
        }
    }

    /**
     * This can be invoked asynchronously.
     */
    void initializeExpandableState() {
        final boolean wasInitialized;
        // Reads and sets the flag atomically so that only the first caller goes on to check for
        // children and seed a placeholder.
        synchronized(fContextLock) {
            wasInitialized= fExpandableStateInitialized;
            fExpandableStateInitialized= true;
        }
        
        ExpansionContext expansionContext;
        synchronized(fContextLock) {
            expansionContext= fExpansionContext;
            // The context is created once, only for non-placeholder item rows, and gets the change
            // listener at creation.
            if(expansionContext==null && !fIsPlaceholder && fItem!=null) {
                fExpansionContext=
                    new CombinedExpansionContext<T>(fItem, fConfiguration);
                fExpansionContext.addListener(fExpansionChangeListener);
                expansionContext= fExpansionContext;
            }
        }
        
        if(!wasInitialized && !fDisposed && !fIsPlaceholder && expansionContext!=null) {
            // hasChildren runs outside the lock, since the context may be costly to query.
            if(expansionContext.hasChildren()) {
                // Expandability is changed on the event dispatch thread, and populateFirstChild
                // adds children built as placeholders.
                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            GroupingTableRow.this.setExpandable(true);
                        }
                    }
                );
                GroupingTableUtils.populateFirstChild(expansionContext, createTransactionTarget(true));
            }
        }
    }
    
    public boolean isExpandableStateInitialized() {
        return fExpandableStateInitialized;
    }

    @Override
    public void setChildren(List<?> aChildren) {
        // Explicitly supplied children count as known expandable state.
        fExpandableStateInitialized= true;

        // Small child lists are copied into a fresh ArrayList.
        if(aChildren!=null && aChildren.size()<10) {
            final List<GroupingTableRow> newChildren= new ArrayList<GroupingTableRow>(aChildren.size());
            newChildren.addAll((List<GroupingTableRow>) aChildren);
            aChildren= newChildren;
        }
        super.setChildren(aChildren);
    }

    @Override
    public void setExpanded(final boolean expanded) {
        final CombinedExpansionContext<T> expansionContext;
        final boolean doPopulate;
        // A snapshot taken under the lock; population happens only when expanding, a context
        // exists and the children are not already populated.
        synchronized(fContextLock) {
            expansionContext= fExpansionContext;
            doPopulate= (expanded && fExpansionContext!=null && !fChildrenPopulated);
        }
        
        if(doPopulate) {
            final WorkMonitor workMonitor= fPopulator.getWorkMonitor();
            final WorkMonitor.Task workMonitorTask=
                workMonitor.startTask(GroupingTableResources.getString("table.populating"));
            // The flag is set before populating, so any later expand, including the
            // setExpanded(true) that commitRows issues, does not start a second population.
            fChildrenPopulated= true;
            // The work monitor task, labeled with the "table.populating" resource, is passed to
            // population through a finisher created for that task.
            GroupingTableUtils.populate(
                fPopulator, expansionContext, createTransactionTarget(),
                workMonitor.createEdtFinisher(workMonitorTask)
            );
        }

        T item= fItem;
        if(item!=null) {
            // The expansion state is remembered per item; commitRows reads it to re-expand the row
            // after new children arrive.
            fConfiguration.setExpanded(item, expanded);
        }
        
        if(!expanded && item!=null) {
            removeChildrenAndLeavePlaceholder();
        }

        super.setExpanded(expanded);

        final GroupingTablePopulator<T> populator= fPopulator;
        // Called after super.setExpanded so isExpanded() is already true and attributes shown only
        // when expanded count as missing.
        if(expanded && populator!=null) {
            populator.notifyExpanded(this);
        }
    }
    
    private void removeChildrenAndLeavePlaceholder() {
        // Runs later on the event dispatch thread: every child is disposed, and the same list is
        // refilled with one placeholder that keeps the first child's item. fChildrenPopulated is
        // then reset so the next expand repopulates, and the model is refreshed. A null or empty
        // child list does nothing.
        SwingUtilities.invokeLater(
            new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {
                    List<GroupingTableRow<T>> myChildren= (List<GroupingTableRow<T>>) getChildren();
                    if(myChildren==null || myChildren.isEmpty()) {
                        return;
                    }
                    GroupingTableRow<T> firstChild= myChildren.get(0);
                    for(GroupingTableRow<T> child : myChildren) {
                        child.dispose();
                    }
                    myChildren.clear();
                    myChildren.add(new GroupingTableRow<T>(fConfiguration, fPopulator, firstChild.getItem(), true));

                    setChildren(myChildren);
                    fChildrenPopulated= false;
                    fPopulator.notifyChildrenRemoved(GroupingTableRow.this);
                }
            }
        );
    }

    CombinedExpansionContext<T> getExpansionContext() {
        synchronized(fContextLock) {
            return fExpansionContext;
        }
    }

    boolean isPlaceholder() {
        return fIsPlaceholder;
    }

    GroupingTableTransaction.UpdateResult updateItem(T newItem) {
        // The new item must equal the old one; only its contents may differ.
        assert fItem!=null && fItem.equals(newItem);
        T oldItem= fItem;
        fItem= newItem;

        // Need to clear this so new lookups (via getText) take
        // effect.
        synchronized(fVerticalAttributeValues) {
            // Clearing the cache also makes isAnyVerticalAttributeMissing true again, so the next
            // visibility notice reloads the attributes.
            fVerticalAttributeValues.clear();
        }

        // Need to know whether we changed ordering.
        final Comparator<T> comparator= fConfiguration.getAscendingSortComparator();
        // Example: if the comparator orders the old and new versions differently, the result is
        // AFFECTS_SORTING_OR_GROUPING.
        if(comparator!=null && comparator.compare(oldItem, newItem)!=0) {
            return GroupingTableTransaction.UpdateResult.AFFECTS_SORTING_OR_GROUPING;
        }
        final GroupingMode<T> groupingMode= fConfiguration.getGroupMode();
        if(groupingMode!=null &&
           !groupingMode.getGroups(Arrays.asList(oldItem)).equals(groupingMode.getGroups(Arrays.asList(fItem)))) {
            return GroupingTableTransaction.UpdateResult.AFFECTS_SORTING_OR_GROUPING;
        }
        return GroupingTableTransaction.UpdateResult.DOES_NOT_AFFECT_SORTING_OR_GROUPING;
    }

    Group<T> getGroup() {
        return fGroup;
    }

    T getItem() {
        return fItem;
    }

    void detachExpansionContext() {
        // Stops listening and drops the context without closing it, unlike dispose.
        synchronized(fContextLock) {
            if(fExpansionContext!=null) {
                fExpansionContext.removeListener(fExpansionChangeListener);
            }
            fExpansionContext= null;
        }
    }
    
    @SuppressWarnings("unchecked")
    void dispose() {
        synchronized(fContextLock) {
            if(fExpansionContext!=null) {
                fExpansionContext.removeListener(fExpansionChangeListener);
                fExpansionContext.close();
            }
        }
        if(getChildren()!=null) {
            for(GroupingTableRow<T> child : (List<GroupingTableRow<T>>) getChildren()) {
                child.dispose();
            }
        }
        fDisposed= true;
    }
    
    public Object getValueAt(int columnIndex) {
        // Group rows show the group in column 0 and null in other columns; item rows with no
        // visible column at that index show an empty string.
        if(fGroup!=null) {
            return (columnIndex==0?fGroup:null);
        }
        
        GroupingTableColumn column= fConfiguration.getVisibleColumn(columnIndex);
        return (column!=null ? column.getValue(fItem) : "");
    }

    @Override
    public boolean equals(Object object) {
        // A group row never equals an item row; group rows compare by group, item rows by item,
        // and the placeholder flag is ignored.
        if(!GroupingTableRow.class.isInstance(object)) {
            return false;
        }

        GroupingTableRow<?> rhs= (GroupingTableRow) object;
        if((rhs.getGroup()==null) ^ (getGroup()==null)) {
            return false;
        }
        if(rhs.getGroup()!=null) {
            return getGroup().equals(rhs.getGroup());
        }
        return getItem().equals(rhs.getItem());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the group's hash for group rows and the item's hash otherwise.
        return (fGroup!=null ? fGroup.hashCode() : fItem.hashCode());
    }

    @Override
    public String toString() {
        return "group: " + fGroup + " item: " + fItem;
    }
    
    GroupingTableTransaction.Target<T> createTransactionTarget() {
        return createTransactionTarget(false);
    }

    private GroupingTableTransaction.Target<T> createTransactionTarget(final boolean placeholder) {
        // The adapter starts from the current children without placeholders, or an empty list when
        // there are none. On commit it installs the new rows, makes the row expandable only if
        // they are non-empty, refreshes the model and re-expands if the configuration remembers
        // the item as expanded. New rows carry the given placeholder flag.
        return new RowListTransactionTarget<T>(
            new RowListTransactionTarget.Adapter<T>() {
                @SuppressWarnings("unchecked")
                public List<GroupingTableRow<T>> start() {
                    List<GroupingTableRow<T>> children= (List<GroupingTableRow<T>>) getChildren();
                    if(children==null) {
                        return new ArrayList<GroupingTableRow<T>>();
                    }
                    return GroupingTableUtils.withoutPlaceholders(children);
                }
                public void commitRows(
                        List<GroupingTableRow<T>> newChildren, Map<T, Integer> rowMap, boolean sortingWarranted) {
                    setChildren(newChildren);
                    setExpandable(!newChildren.isEmpty());
                    fPopulator.notifyChildrenAdded(GroupingTableRow.this);
                    final T item= fItem;
                    if(item!=null && fConfiguration.isExpanded(item)) {
                        setExpanded(true);
                    }
                }
                public GroupingTableRow<T> createRow(T item) {
                    return new GroupingTableRow<T>(fConfiguration, fPopulator, item, placeholder);
                }
                public GroupingTableConfiguration<T> getConfiguration() {
                    return fConfiguration;
                }
            }
        );
    }
}
