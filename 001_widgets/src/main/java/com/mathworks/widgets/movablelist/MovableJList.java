package com.mathworks.widgets.movablelist;

import com.mathworks.mwswing.MJList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class creates a list that supports moving selected items to the top,
 * up, down, or the bottom of the list.  
 * <p>
 * 
 * Items can be selected programmatically through the protected
 * select method.
 *
 */
public class MovableJList extends MJList {
    private final MovableListModel sModel;
    private final ArrayList<ListItemListener> fListeners = new ArrayList<ListItemListener>();
    
    /**
     * Constructs an empty list.
     */
    public MovableJList() {
        // Each list has a model of its own.
        super(new MovableListModel());
        sModel = (MovableListModel) getModel();
    }
    
    /**
     * Constructs a list set with a collection.
     * 
     * @param collection The initial content of the list
     */
    public MovableJList(final Collection collection) {
        this();
        sModel.addAll(collection);
    }
    
    protected void add(final Object object) {
        sModel.add(object);
        notifyAdded(object);
    }
    
    protected Object removeItem(final int index) {
        // The element is read before removal so listeners receive the removed object.
        final Object returnValue = sModel.getElementAt(index);
        sModel.remove(index);
        notifyRemoved(returnValue);
        return returnValue;
    }
    
    protected void removeItem(final Object object) {
        sModel.remove(object);
        notifyRemoved(object);
    }
    
    protected void moveSelectedToTop() {
        sModel.moveToTop(getSelectedIndices());
        // The model reorders and fires its own change event first, so listeners see the new order.
        // They are not told which items moved.
        notifyMoved();
    }
    
    protected void moveSelectedUp() {
        sModel.moveUp(getSelectedIndices());
        notifyMoved();
    }
    
    protected void moveSelectedDown() {
        sModel.moveDown(getSelectedIndices());
        notifyMoved();
    }
    
    protected void moveSelectedToBottom() {
        sModel.moveToBottom(getSelectedIndices());
        notifyMoved();
    }
    
    protected void select(final Object[] selected) {
        final int[] indices = new int[selected.length];
        for (int i = 0; i < selected.length; i++) {
            // indexOf finds the first equal element, so for duplicates only the first occurrence
            // is selected.
            indices[i] = sModel.indexOf(selected[i]);
        }
        setSelectedIndices(indices);
        // Focus is requested so the new selection is shown as active.
        requestFocus();
    }

    private void notifyRemoved(final Object object) {
        for (final ListItemListener l : fListeners) {
            l.objectRemoved(object);
        }
    }

    private void notifyMoved() {
        for (final ListItemListener l : fListeners) {
            l.listChanged();
        }
    }
    
    private void notifyAdded(final Object object) {
        for (final ListItemListener l : fListeners) {
            l.objectAdded(object);
        }
    }
    
    public void addListener(final ListItemListener listener) {
        // The listeners are held in a list, so a listener added twice is notified twice and
        // removeListener drops one occurrence.
        fListeners.add(listener);
    }
    
    public void removeListener(final ListItemListener listener) {
        fListeners.remove(listener);
    }
    
    public interface ListItemListener {
        void objectRemoved(final Object object);
        void objectAdded(final Object object);
        void listChanged();
    }
}
