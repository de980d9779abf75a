/*
 * Adapts a MovableList to the Swing list-model interface, so each mutator changes the delegate
 * first and then fires the event a JList needs to update. Adds and removes report only the rows
 * they touch, while every move reports the whole list as changed, since a move can shift many
 * rows. The mutators are package-private, so only classes in this package, such as the list that
 * owns this model, can change its content.
 */
package com.mathworks.widgets.movablelist;

import com.mathworks.widgets.MovableList;

import java.util.Collection;

import javax.swing.AbstractListModel;

/**
 * A list model backed by a {@link MovableList}.
 *
 */
public class MovableListModel extends AbstractListModel {
    private MovableList fDelegate;
    
    public MovableListModel(final Collection initialContent) {
        fDelegate = new MovableList(initialContent);
    }
    
    public MovableListModel() {
        fDelegate = new MovableList();
    }
    
    public int getSize() {
        return fDelegate.size();
    }
    
    public Object getElementAt(final int index) {
        return fDelegate.get(index);
    }
    
    void add(final Object object) {
        // Size is read before the add, so it equals the new item's index: with three items the new
        // one lands at index 3 and the event covers 3 to 3.
        final int index = fDelegate.size();
        fDelegate.add(object);
        fireIntervalAdded(this, index, index);
    }
    
    void add(final int placeToAdd, final Object object) {
        fDelegate.add(placeToAdd, object);
        fireIntervalAdded(this, placeToAdd, placeToAdd);
    }
    
    void addAll(final Collection collection) {
        // An event fires only if the list grew, so an empty collection fires nothing; with 2 items
        // and 3 added, the event covers 2 to 4.
        final int index = fDelegate.size();
        fDelegate.addAll(collection);
        if (fDelegate.size() > index) {
            fireIntervalAdded(this, index, fDelegate.size() - 1);
        }
    }
    
    void remove(final Object object) {
        // The index is looked up before removal, while the object is still present; a missing
        // object gives a negative index and fires no event.
        final int found = indexOf(object);
        fDelegate.remove(object);
        if (found >= 0) {
            fireIntervalRemoved(this, found, found);
        }
    }
    
    void remove(final int placeToRemove) {
        fDelegate.remove(placeToRemove);
        if (placeToRemove >= 0) {
            fireIntervalRemoved(this, placeToRemove, placeToRemove);
        }
    }
    
    void removeAll() {
        // For an empty list this is -1, so clearing it fires no event.
        final int top = fDelegate.size() - 1;
        fDelegate.clear();
        if (top >= 0) {
            fireIntervalRemoved(this, 0, top);
        }
    }
    
    void moveUp(final int index) {
        fDelegate.moveUp(index);
        fireContentsChanged(this, 0, fDelegate.size());
    }
    
    void moveDown(final int index) {
        fDelegate.moveDown(index);
        fireContentsChanged(this, 0, fDelegate.size());
    }
    
    void moveUp(final int[] indices) {
        fDelegate.moveUp(indices);
        fireContentsChanged(this, 0, fDelegate.size());
    }
    
    void moveDown(final int[] indices) {
        fDelegate.moveDown(indices);
        fireContentsChanged(this, 0, fDelegate.size());
    }
    
    void moveToTop(final int index) {
        fDelegate.moveToTop(index);
        fireContentsChanged(this, 0, fDelegate.size());
    }
    
    void moveToBottom(final int index) {
        fDelegate.moveToBottom(index);
        fireContentsChanged(this, 0, fDelegate.size());
    }
    
    void moveToTop(final int[] indices) {
        fDelegate.moveToTop(indices);
        fireContentsChanged(this, 0, fDelegate.size());
    }
    
    void moveToBottom(final int[] indices) {
        fDelegate.moveToBottom(indices);
        fireContentsChanged(this, 0, fDelegate.size());
    }
    
    int indexOf(final Object object) {
        return fDelegate.indexOf(object);
    }
    
}
