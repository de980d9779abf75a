/*
 * Supplies a tree table with rows that are loaded lazily from a Browseable hierarchy. fItems holds
 * one BrowserEntry per visible row in display order, and each descendant follows its expanded
 * ancestor directly. insertItems and removeItems keep fItems and the table's data model at the
 * same length. Tree queries such as depth, parent, next sibling and children are answered by
 * scanning that list by depth. One BrowseableHandler listens to the root and to every shown item,
 * so additions, removals and changes in the source are mirrored into rows as they happen. The
 * position-based edit methods do nothing: rows change only through populate, expandItem,
 * collapseItem and those events.
 */
package com.mathworks.widgets;

import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.services.Browseable;
import com.mathworks.services.BrowseableEvent;
import com.mathworks.services.BrowseableListener;
import com.mathworks.util.ObjBuffer;

import java.awt.Component;
import java.awt.Rectangle;
import java.beans.BeanInfo;
import java.beans.Introspector;

class BrowserTreeData extends TreeData {
    /**
     * The root is not itself shown as a row; its children form the depth-0 rows.
     */
    private Browseable fRoot;
    /**
     * Holds BrowserEntry objects in row order, so a table row index and a buffer index are the
     * same number.
     */
    private ObjBuffer fItems;
    /**
     * One listener is shared by the root, which gets it here, and by each item, which gets it when
     * its entry is created.
     */
    private BrowseableHandler fHandler;
    /**
     * Represents one visible row: the item, its parent entry (null at depth 0) and whether its
     * children are currently inserted below it.
     */
    private class BrowserEntry {
        private Browseable fItem;
        private BrowserEntry fParent;
        private int fDepth;
        private boolean fExpanded;
        /**
         * Creating an entry subscribes the handler to its item, which is why removeItems calls
         * dispose on every entry it drops.
         */
        BrowserEntry (Browseable item, BrowserEntry parent, int depth) {
            fItem = item;
            fParent = parent;
            fDepth = depth;
            fExpanded = false;
            fItem.addBrowseableListener(fHandler);
        }
        void dispose() {
            fItem.removeBrowseableListener(fHandler);
        }
        Browseable getItem() {
            return fItem;
        }
        BrowserEntry getParent() {
            return fParent;
        }
        int getDepth() {
            return fDepth;
        }
        boolean isExpanded() {
            return fExpanded;
        }
        void setExpanded(boolean expand) {
            fExpanded = expand;
        }
    }
    BrowserTreeData(Table table, Browseable root) {
        super(table);
        fRoot = root;
        fItems = new ObjBuffer();
        fHandler = new BrowseableHandler();
        fRoot.addBrowseableListener(fHandler);
    }
    public int insertItem(int position, int depth, Object item, boolean isBranch) {
        return -1;
    }
    public void setItem(int position, Object item) {
    }
    public Object getItem(int position) {
        return null;
    }
    public void setItem(int row, int col, Object item) {
    }
    public Object getItem(int row, int col) {
        return null;
    }
    /**
     * Scans every row linearly and gives 0 when there are no rows.
     */
    public int getMaxDepth() {
        int retval = 0;
        for (int i = 0; i < fItems.length(); i++) {
            BrowserEntry entry = getEntry(i);
            if (entry.getDepth() > retval) {
                retval = entry.getDepth();
            }
        }
        return retval;
    }
    /**
     * Returns 0 for any position outside the rows, which is what stops the sibling and children
     * scans at the end of the list.
     */
    public int getDepth(int position) {
        int retval = 0;
        if (validItem(position)) {
            retval = getEntry(position).getDepth();
        }
        return retval;
    }
    public boolean isExpanded(int position) {
        boolean retval = false;
        if (validItem(position)) {
            retval = getEntry(position).isExpanded();
        }
        return retval;
    }
    /**
     * Whether a row is expandable comes from the item's capability, not from whether its children
     * are loaded.
     */
    public boolean isBranch(int position) {
        boolean retval = false;
        if (validItem(position)) {
            retval = getEntry(position).getItem().browseableCanHaveChildren();
        }
        return retval;
    }
    public void setBranch(int position, boolean isBranch) {
    }
    public void removeChildren(int position) {
    }
    public boolean hasChildren(int position) {
        boolean retval = false;
        if (validItem(position)) {
            retval = getEntry(position).getItem().browseableHasChildren();
        }
        return retval;
    }
    /**
     * Depth-0 rows have a null parent, so they give -1, as do invalid positions.
     */
    public int getParent(int position) {
        int retval = -1;
        if (validItem(position)) {
            BrowserEntry parent = getEntry(position).getParent();
            if (parent != null) {
                retval = getEntryIndex(parent);
            }
        }
        return retval;
    }
    /**
     * Gives -1 when the item has no next sibling. For an expanded row it skips the descendant
     * rows: if row 2 is at depth 0 with children at rows 3 and 4, the scan stops at row 5, the
     * first row at depth 0 or less.
     */
    public int getNextSibling(int position) {
        int retval = -1;
        if (validItem(position)) {
            BrowserEntry entry = getEntry(position);
            if (entry.getItem().browseableNextSibling() != null) {
                if (entry.isExpanded()) {
                    int depth = getDepth(position);
                    retval = position + 1;
                    while (getDepth(retval) > depth) {
                        retval++;
                    }
                } else {
                    retval = position + 1;
                }
            }
        }
        return retval;
    }
    /**
     * Returns an empty array unless the row is expanded. When it is, the method walks the
     * following deeper rows and keeps those exactly one level down, stopping once it has as many
     * as the item's child count.
     */
    public int[] getChildren(int position) {
        int [] retval = new int[0];
        if (validItem(position)) {
            BrowserEntry entry = getEntry(position);
            if (entry.isExpanded()) {
                retval = new int[entry.getItem().browseableChildCount()];
                int depth = getDepth(position);
                int childCount = 0;
                int row = position + 1;
                while (childCount < retval.length && getDepth(row) > depth) {
                    if (getDepth(row) == depth + 1) {
                        retval[childCount++] = row;
                    }
                    row++;
                }
            }
        }
        return retval;
    }
    public void removeAllItems() {
    }
    public void removeItem(int position) {
    }
    /**
     * Builds entries for all current children one level deeper and inserts them directly below the
     * row. The row is marked expanded even when it has no children, so a second call adds nothing.
     */
    public void expandItem(int position) {
        if (validItem(position)) {
            BrowserEntry parent = getEntry(position);
            if (!parent.isExpanded()) {
                BrowserEntry[] data;
                Browseable parentItem = parent.getItem();
                data = new BrowserEntry[parentItem.browseableChildCount()];
                if (data.length > 0) {
                    for (int i = 0; i < data.length; i++) {
                        Browseable childItem = parentItem.browseableChild(i);
                        data[i] = new BrowserEntry(childItem, parent, parent.getDepth() + 1);
                    }
                    insertItems(position + 1, data);
                }
                parent.setExpanded(true);
            }
        }
    }
    /**
     * Removes the contiguous block of descendant rows, including the rows of expanded descendants,
     * and disposes their listeners.
     */
    public void collapseItem(int position) {
        if (validItem(position)) {
            BrowserEntry branch = getEntry(position);
            if (branch.isExpanded()) {
                int node = position + 1;
                if (validItem(node)) {
                    // nextPeerItem skips the descendants only while the row is still flagged as
                    // expanded, which is why setExpanded(false) comes afterwards. If the flag were
                    // cleared first, next would equal node and nothing would be removed.
                    int next = nextPeerItem(position);
                    if (next > node) {
                        removeItems(node, next);
                    }
                }
                branch.setExpanded(false);
            }
        }
    }
    /**
     * The row position doubles as the id, so ids shift whenever rows are inserted or removed
     * above.
     */
    public int getItemId(int position) {
        return position;
    }
    /**
     * Adds the root's children as parentless depth-0 rows at the top.
     */
    void populate() {
        BrowserEntry [] data = new BrowserEntry[fRoot.browseableChildCount()];
        for (int i = 0; i < data.length; i++) {
            data[i] = new BrowserEntry(fRoot.browseableChild(i), null, 0);
        }
        insertItems (0, data);
    }
    /**
     * Compares entries by identity and returns -1 when the entry is not in the list.
     */
    private final int getEntryIndex (BrowserEntry entry) {
        int retval;
        for (retval = 0; retval < fItems.length() && fItems.getAt(retval) != entry; retval++) {
        }
        if (retval == fItems.length()) {
            retval = -1;
        }
        return retval;
    }
    private final BrowserEntry getEntry (int position) {
        return (BrowserEntry)fItems.getAt(position);
    }
    /**
     * Returns the entry of the first row showing the item, matched by identity, or null when no
     * row shows it.
     */
    private final BrowserEntry getEntry (Browseable item) {
        BrowserEntry retval = null;
        int i;
        for (i = 0; validItem (i) && getEntry(i).getItem() != item; i++) {
        }
        if (validItem(i)) {
            retval = getEntry(i);
        }
        return retval;
    }
    /**
     * Returns the first row whose item is this one by identity, or -1 when no row shows it.
     */
    private final int getIndex(Browseable item) {
        int retval;
        for (retval = 0; validItem(retval) && getEntry(retval).getItem() != item; retval++) {
        }
        if (!validItem(retval)) {
            retval = -1;
        }
        return retval;
    }
    /**
     * Finds the first row after position that lies outside its subtree. For a collapsed row, or
     * the last row, this is position + 1, which may equal the row count. For an expanded row 4
     * whose descendants fill rows 5 to 7, it returns 8.
     */
    private final int nextPeerItem(int position) {
        int retval = position + 1;
        if (validItem(retval)) {
            if (isExpanded(position)) {
                int depth = getDepth(position);
                for (retval = position + 1;
                     validItem(retval) && getDepth(retval)> depth; retval++) {
                }
            }
        }
        return retval;
    }
    private final boolean validItem(int position) {
        if (position >= 0 && position < fItems.length()) {
            return true;
        }
        return false;
    }
    /**
     * Inserts into fItems and into the table model at the same position and count so the two stay
     * aligned, then fills column 0 of each new row.
     */
    private void insertItems(int position, BrowserEntry []item) {
        TableData model = getTable().getData();
        fItems.insert(position, item);
        model.addRows(position, item.length);
        for (int i = 0; i < item.length; i++) {
            model.setData(position + i, 0, getDisplayObject(((BrowserEntry)item[i]).getItem()));
        }
    }
    /**
     * Removes the half-open range [i, next). Each entry is disposed first to unsubscribe its item,
     * then the entries and the matching table rows are deleted.
     */
    private void removeItems(int i, int next) {
        TableData model = getTable().getData();
        for (int j = i; j < next; j++) {
            getEntry(j).dispose();
        }
        fItems.delete(i, next);
        model.removeRows(i, next - i);
    }
    private class BrowseableHandler implements BrowseableListener {
        public void childAdded (BrowseableEvent evt) {
            Browseable parent = evt.getSource();
            int index = getIndex(parent);
            if (validItem(index)) {
                // Repaints the parent's row even when no rows are inserted, since hasChildren may
                // now give a different answer.
                Rectangle bounds = getTable().getCellBounds(index, -3);
                getTable().repaint(bounds.x, bounds.y, bounds.width, bounds.height);
            }
            // Children of a non-root parent are inserted only when that parent is shown and
            // expanded; a collapsed parent picks them up later in expandItem.
            if (parent != fRoot) {
                if (!validItem(index) || !isExpanded(index)) {
                    return; // Don't need to insert rows if parent isn't expanded
                }
            }
            int insertPos;
            // Position 0 goes right after the parent row. For the root, index is -1, so the insert
            // position becomes row 0.
            if (evt.getPosition() == 0) {
                insertPos = index + 1;
            } else {
                // Any other position goes after the row of the previous sibling.
                insertPos = getIndex(parent.browseableChild(evt.getPosition() -1)) + 1;
            }
            // If that previous sibling is expanded, the new rows go after its descendants: a
            // sibling at row 3 with children at rows 4 and 5 gives insertPos 6. The insertPos >
            // index + 1 test keeps the parent itself from being taken as that sibling.
            if (insertPos > index + 1 && isExpanded(insertPos - 1)) {
                insertPos = nextPeerItem(insertPos - 1);
            }
            Browseable [] items = evt.getItems();
            BrowserEntry [] entries = new BrowserEntry[items.length];
            // New entries hang off the parent entry, or off null at depth 0 when they are children
            // of the root.
            BrowserEntry parentEntry = (parent == fRoot ? null : getEntry(index));
            int depth = (parentEntry == null ? 0 : parentEntry.getDepth() + 1);
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new BrowserEntry(items[i], parentEntry, depth);
            }
            insertItems(insertPos, entries);
        }
        /**
         * Removes each shown item's row, together with its descendants if it is expanded; items
         * without a row are skipped.
         */
        public void childRemoved (BrowseableEvent evt) {
            Browseable[] items = evt.getItems();
            for (int i = 0; i < items.length; i++) {
                int startIndex = getIndex(items[i]);
                if (validItem(startIndex)) {
                    int endIndex = (isExpanded(startIndex) ? nextPeerItem(startIndex): startIndex + 1);
                    removeItems(startIndex, endIndex);
                }
            }
        }
        /**
         * Refreshes the column-0 display of shown items and leaves the tree shape unchanged.
         */
        public void childChanged (BrowseableEvent evt) {
            Browseable[] items = evt.getItems();
            for (int i = 0; i < items.length; i++) {
                int index = getIndex(items[i]);
                if (validItem(index)) {
                    getTable().getData().setData(index, 0, getDisplayObject(items[i]));
                }
            }
        }
        /**
         * Transactions need no handling because each add, remove or change event is applied
         * immediately.
         */
        public void transactionStarted (BrowseableEvent evt) {
        }
        public void transactionEnded (BrowseableEvent evt) {
        }
    }
    /**
     * Prefers the item's own display object. Failing that, it wraps the data object's class name
     * and a label in a LabeledImageResource. With neither, or with a null item, the string "null"
     * is shown.
     */
    private Object getDisplayObject(Browseable item) {
        Object retval = null;
        if (item != null) {
            retval = item.browseableDisplayObject();
            if (retval == null) {
                retval = item.browseableDataObject();
                if (retval != null) {
                    retval = new LabeledImageResource(retval.getClass().getName(), getLabel(item));
                }
            }
        }
        if (retval == null) {
            retval = "null";
        }
        return retval;
    }
    /**
     * Takes the label from a BrowserInfo, or otherwise from a Component's name; a null or empty
     * result falls back to the bean name. It is called only for items whose data object is
     * non-null.
     */
    private String getLabel(Browseable item) {
        String retval = "";
        Object dataObject = item.browseableDataObject();
        if (dataObject instanceof BrowserInfo) {
            retval = ((BrowserInfo)dataObject).getBrowserLabel();
        } else if (dataObject instanceof Component) {
            retval = ((Component)dataObject).getName();
        }
        if (retval == null || retval.equals("")) {
            retval = getBeanName(dataObject);
        }
        return retval;
    }
    /**
     * Uses the bean display name from introspection. If introspection throws, it falls back to the
     * class name after the last dot, so java.awt.Button gives Button.
     */
    private String getBeanName(Object item) {
        String retval = "";
        BeanInfo info = null;
        try {
            info = Introspector.getBeanInfo(item.getClass());
        } catch (Exception e) {
        }
        if (info != null) {
            retval = info.getBeanDescriptor().getDisplayName();
        } else {
            String className = item.getClass().getName();
            int lastDot =  className.lastIndexOf('.');
            retval = className.substring(lastDot + 1);
        }
        return retval;
    }
}
