/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A change listener that passes each change on to the listeners added to it. */
public class MulticastChangeListener implements ChangeListener {
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    public void stateChanged(ChangeEvent event) {
        for (ChangeListener listener : fListeners) {
            listener.stateChanged(event);
        }
    }
}
