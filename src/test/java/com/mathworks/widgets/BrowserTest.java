/*
 * Feeds Browser and BrowserTreeData a tree of Node objects. Node implements Browseable and tells
 * its listeners when a child is added or removed. rows reads column 0 of the browser's TableData
 * as one string per visible row, and each test compares those rows with the expected ones. The
 * tests cover toggling a row open and shut, the main window over the ObjectRegistry, tree queries
 * by row index, rows inserted and removed through listener events, and row labels taken from data
 * objects. findFrame and find locate the window and the Browser that main creates.
 */
package com.mathworks.widgets;

import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.TableData;
import com.mathworks.services.Browseable;
import com.mathworks.services.BrowseableEvent;
import com.mathworks.services.BrowseableListener;
import com.mathworks.services.ObjectRegistry;
import org.junit.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BrowserTest {
    /** A browsable node whose children a test adds and removes. */
    static class Node implements Browseable {
        final String fName;
        final Object fData;
        /**
         * fParent is set by the constructor and by add; browseableNextSibling depends on it.
         */
        Node fParent;
        final List<Node> fChildren = new ArrayList<>();
        /**
         * fListeners holds the listeners the code under test registers; add and remove notify each
         * of them.
         */
        final List<BrowseableListener> fListeners = new ArrayList<>();

        Node(String name, Node... children) {
            this(name, null, children);
        }

        Node(String name, Object data, Node... children) {
            fName = name;
            fData = data;
            // Children are linked to this node and kept in the given order.
            for (Node child : children) {
                child.fParent = this;
                fChildren.add(child);
            }
        }

        void add(int position, Node child) {
            child.fParent = this;
            fChildren.add(position, child);
            BrowseableEvent event = new BrowseableEvent(this, position, new Browseable[]{child});
            // The loop runs over a copy, so a listener that adds or removes listeners during the
            // event cannot break it.
            for (BrowseableListener l : new ArrayList<>(fListeners)) {
                l.childAdded(event);
            }
        }

        void remove(Node child) {
            // The position is taken before removal, so the event carries the index the child had;
            // a node that is not a child gives -1.
            int position = fChildren.indexOf(child);
            fChildren.remove(child);
            BrowseableEvent event = new BrowseableEvent(this, position, new Browseable[]{child});
            for (BrowseableListener l : new ArrayList<>(fListeners)) {
                l.childRemoved(event);
            }
        }

        public Object browseableDataObject() { return fData; }
        public Object browseableDisplayObject() { return fName; }
        /**
         * A leaf reports that it cannot have children.
         */
        public boolean browseableCanHaveChildren() { return !fChildren.isEmpty(); }
        public boolean browseableHasChildren() { return !fChildren.isEmpty(); }
        public int browseableChildCount() { return fChildren.size(); }
        public Browseable browseableChild(int i) { return fChildren.get(i); }
        public Browseable browseableNextSibling() {
            if (fParent == null) {
                return null;
            }
            // The next sibling is the node one past this one in the parent's list. The root and a
            // last child give null.
            int i = fParent.fChildren.indexOf(this) + 1;
            return i < fParent.fChildren.size() ? fParent.fChildren.get(i) : null;
        }
        public void addBrowseableListener(BrowseableListener l) { fListeners.add(l); }
        public void removeBrowseableListener(BrowseableListener l) { fListeners.remove(l); }
    }

    private static List<String> rows(Browser browser) {
        TableData data = browser.getData();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < data.getRowCount(); i++) {
            // String.valueOf turns each cell, label object or string, into its text.
            rows.add(String.valueOf(data.getData(i, 0)));
        }
        return rows;
    }

    @Test
    public void showsTopLevelRowsAndExpandsChildren() {
        // The root itself gets no row; its children a and b are the top rows.
        Node root = new Node("root", new Node("a", new Node("a1"), new Node("a2")), new Node("b"));
        Browser browser = new Browser(root);
        assertEquals(List.of("a", "b"), rows(browser));

        // Toggling row 0 opens a and puts its children right after it; toggling it again removes
        // them.
        browser.toggle(0);
        assertEquals(List.of("a", "a1", "a2", "b"), rows(browser));
        browser.toggle(0);
        assertEquals(List.of("a", "b"), rows(browser));
    }

    @Test
    public void mainShowsTheRegistry() throws Exception {
        Node registered = new Node("registered");
        // The node is registered before main so the registry window lists it. It is unregistered
        // in a finally block so later tests do not see it.
        ObjectRegistry.register(registered);
        try {
            Browser.main(new String[0]);
            // Frame.getFrames can also return frames that are not visible, so findFrame matches on
            // the title and on visibility.
            Frame frame = findFrame("Test Browser");
            try {
                Browser browser = (Browser) find(frame, Browser.class);
                assertEquals(List.of("registered"), rows(browser));
            } finally {
                frame.dispose();
            }
        } finally {
            ObjectRegistry.unregister(registered);
        }
    }

    @Test
    public void treeQueriesFollowTheVisibleRows() {
        Node root = new Node("root",
                new Node("a", new Node("a1", new Node("a1x")), new Node("a2")), new Node("b"));
        // populate creates the top rows a and b. Expanding row 0 (a) and then row 1 (a1) gives the
        // five rows listed below.
        BrowserTreeData data = new BrowserTreeData(new MWTreeView(), root);
        data.populate();
        data.expandItem(0);
        data.expandItem(1);
        // rows: a, a1, a1x, a2, b
        assertEquals(0, data.getParent(1));
        assertEquals(1, data.getParent(2));
        // A top row has no parent row: -1.
        assertEquals(-1, data.getParent(0));
        // Sibling queries skip a row's visible subtree. a1's next sibling is a2 at row 3, past
        // a1x; a's is b at row 4; b has none.
        assertEquals(3, data.getNextSibling(1));
        assertEquals(4, data.getNextSibling(0));
        assertEquals(-1, data.getNextSibling(4));
        assertEquals(List.of(1, 3), toList(data.getChildren(0)));
        // a1x is two levels below the top rows.
        assertEquals(2, data.getMaxDepth());
        // A row index past the end gives depth 0.
        assertEquals(0, data.getDepth(99));

        // Collapsing drops the whole visible subtree; re-expanding brings its children back
        // collapsed.
        data.collapseItem(0);
        data.expandItem(0);
        // a1 comes back collapsed, so a1x has no row and b is now row 3.
        assertFalse(data.isExpanded(1));
        assertEquals(3, data.getNextSibling(0));
    }

    @Test
    public void listenerEventsInsertAndRemoveRows() {
        Node a = new Node("a", new Node("a1"));
        Node b = new Node("b");
        Node root = new Node("root", a, b);
        Browser browser = new Browser(root);
        // a is opened so that a1 has a row, giving a, a1, b before the events.
        browser.toggle(0);

        // A new root child after an expanded sibling goes after that sibling's subtree.
        root.add(1, new Node("new"));
        assertEquals(List.of("a", "a1", "new", "b"), rows(browser));
        // Children of a collapsed parent get no row.
        b.add(0, new Node("b1"));
        assertEquals(List.of("a", "a1", "new", "b"), rows(browser));
        // Removing an expanded item takes its visible children with it.
        root.remove(a);
        assertEquals(List.of("new", "b"), rows(browser));
    }

    @Test
    public void labelsComeFromTheDataObject() {
        // A BrowserInfo data object supplies the label, and the cell holds it as a
        // LabeledImageResource.
        BrowserInfo info = () -> "named";
        // All three nodes have a null name: one carries a BrowserInfo, one a JPanel, and one no
        // data object.
        Node root = new Node("root", new Node(null, info), new Node(null, new JPanel()),
                new Node(null));
        Browser browser = new Browser(root);
        Object named = browser.getData().getData(0, 0);
        assertTrue(named instanceof LabeledImageResource);
        assertEquals("named", ((LabeledImageResource) named).getLabel());
        // An unnamed component falls back to its bean name.
        assertEquals("JPanel", browser.getData().getData(1, 0).toString());
        // With no data object and no name, the cell is the string "null".
        assertEquals("null", browser.getData().getData(2, 0));
    }

    private static List<Integer> toList(int[] values) {
        List<Integer> list = new ArrayList<>();
        for (int v : values) {
            list.add(v);
        }
        return list;
    }

    static Frame findFrame(String title) {
        for (Frame frame : Frame.getFrames()) {
            // A missing frame fails the test with an AssertionError.
            if (title.equals(frame.getTitle()) && frame.isVisible()) {
                return frame;
            }
        }
        throw new AssertionError("no visible frame " + title);
    }

    /**
     * Depth-first search that returns the first component of the type at any depth, or null when
     * there is none.
     */
    static Component find(Container container, Class<?> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
