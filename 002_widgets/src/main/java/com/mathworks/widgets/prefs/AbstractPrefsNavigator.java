/*
 * Keeps a set of navigation listeners, and when a node is shown, fireNodeDisplayed wraps that node
 * in one PrefsNavigationEvent with this navigator as its source and passes it to each registered
 * listener.
 */
package com.mathworks.widgets.prefs;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractPrefsNavigator implements PrefsNavigator
{
    /**
     * Being a hash set, a listener added twice is held once, and listeners are called in no fixed
     * order.
     */
    private final Set<PrefsNavigationListener> listeners = new HashSet<PrefsNavigationListener>();

    @Override
    public void addNavigationListener(PrefsNavigationListener listener_)
    {
        listeners.add(listener_);
    }

    @Override
    public void removeNavigationListener(PrefsNavigationListener listener_)
    {
        listeners.remove(listener_);
    }

    public void fireNodeDisplayed(final PrefsNode node_)
    {
        synchronized(listeners) {
            final PrefsNavigationEvent event = new PrefsNavigationEvent(this,
                                                                        node_);
            for (PrefsNavigationListener listener : listeners) {
                listener.nodeDisplayed(event);
            }
        }
    }
}
