/* Stand-in for the host's data model base class: only the members this program calls. */
package com.mathworks.matlab.api.datamodel;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The base of the backing stores the host's editors use. The host loads data through load, saves
 * it through negotiateSave and saves a copy elsewhere through negotiateBackup, which a subclass
 * carries out in doLoad, doNegotiateSave and doNegotiateBackup; its listeners hear of property
 * changes and, as the property SAVED, of each completed save.
 */
public abstract class AbstractBackingStore<T> implements BackingStore<T> {
    /** The value that stands for "no backing data" in property change events. */
    public static final String BACKING_DATA_EMPTY_VALUE = "";
    /** The property whose change tells the listeners that the data was saved. */
    public static final String SAVED = "saved";

    private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);

    protected abstract void doLoad(T data) throws Exception;

    /** Saves, asking the user (with dialogs over the given parent) where that is needed. */
    protected abstract boolean doNegotiateSave(T data, Component parent) throws Exception;

    /** Saves a copy, asking the user (with dialogs over the given parent) where. */
    protected abstract BackupResult doNegotiateBackup(T data, Component parent) throws Exception;

    /** Saves a copy of the data where the user chooses; the store keeps its location. */
    public BackupResult negotiateBackup(T data, Component parent) throws Exception {
        return doNegotiateBackup(data, parent);
    }

    /** Reads the data from the persistence location, which must be set. */
    public void load(T data) throws Exception {
        checkPersistenceLocationSet();
        doLoad(data);
    }

    /** Saves the data, asking the user where needed; true when it was saved. */
    public boolean negotiateSave(T data, Component parent) throws Exception {
        boolean saved = doNegotiateSave(data, parent);
        notifyListenersIfSaved(saved);
        return saved;
    }

    protected void checkPersistenceLocationSet() {
        if (!isPersistenceLocationSet()) {
            throw new IllegalStateException("No persistence location is set.");
        }
    }

    protected void notifyListenersIfSaved(boolean saved) {
        if (saved) {
            fSupport.firePropertyChange(SAVED, false, true);
        }
    }

    protected void firePropertyChange(String property, Object oldValue, Object newValue) {
        fSupport.firePropertyChange(property, oldValue, newValue);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fSupport.removePropertyChangeListener(listener);
    }
}
