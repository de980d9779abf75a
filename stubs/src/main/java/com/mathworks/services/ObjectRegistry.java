/* Stand-in for the host's services library: only the members this program calls, and a way for
 * callers to register objects. The registry starts empty and holds what its callers put in it. */
package com.mathworks.services;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of the registered objects, browsable: each registered item is a child of the root.
 */
public final class ObjectRegistry implements Browseable {
    private static final ObjectRegistry FULL = new ObjectRegistry();

    private final List<Browseable> fChildren = new ArrayList<>();
    private final List<BrowseableListener> fListeners = new ArrayList<>();

    private ObjectRegistry() {
    }

    public static Browseable getFullRegistry() {
        return FULL;
    }

    /** Adds the item as the last child of the full registry and tells the listeners. */
    public static void register(Browseable item) {
        int position;
        synchronized (FULL) {
            position = FULL.fChildren.size();
            FULL.fChildren.add(item);
        }
        BrowseableEvent event = new BrowseableEvent(FULL, position, new Browseable[]{item});
        for (BrowseableListener listener : FULL.listeners()) {
            listener.childAdded(event);
        }
    }

    /** Removes the item from the full registry, if it is there, and tells the listeners. */
    public static void unregister(Browseable item) {
        int position;
        synchronized (FULL) {
            position = FULL.fChildren.indexOf(item);
            if (position < 0) {
                return;
            }
            FULL.fChildren.remove(position);
        }
        BrowseableEvent event = new BrowseableEvent(FULL, position, new Browseable[]{item});
        for (BrowseableListener listener : FULL.listeners()) {
            listener.childRemoved(event);
        }
    }

    private synchronized List<BrowseableListener> listeners() {
        return new ArrayList<>(fListeners);
    }

    public Object browseableDataObject() {
        return this;
    }

    public Object browseableDisplayObject() {
        return "Registry";
    }

    public boolean browseableCanHaveChildren() {
        return true;
    }

    public synchronized boolean browseableHasChildren() {
        return !fChildren.isEmpty();
    }

    public synchronized int browseableChildCount() {
        return fChildren.size();
    }

    public synchronized Browseable browseableChild(int index) {
        return fChildren.get(index);
    }

    public Browseable browseableNextSibling() {
        return null;
    }

    public synchronized void addBrowseableListener(BrowseableListener listener) {
        fListeners.add(listener);
    }

    public synchronized void removeBrowseableListener(BrowseableListener listener) {
        fListeners.remove(listener);
    }
}
