/*
 * Merges the expansion contexts that every expansion provider of a GroupingTableConfiguration
 * opens for one item, and presents them as a single ExpansionContext. The constructor listens for
 * "expansion-providers" changes and calls configureProviders. That method reuses the contexts of
 * providers still present, opens contexts for new providers, closes those whose provider is gone,
 * and swaps in the new map. hasChildren caches its answer in fHasChildren, which the provider
 * contexts clear through an internal listener. Listeners added here are kept in fListeners and
 * hooked onto every current and later-opened context, and close unhooks everything.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.AsyncReceiverUtils;
import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * An expansion context for one item which combines the contexts opened by all
 * expansion providers of the configuration.
 */
final class CombinedExpansionContext<T> implements ExpansionContext<T> {

    private final T fItem;
    private final GroupingTableConfiguration<T> fConfiguration;
    private final List<ExpansionChangeListener<T>> fListeners;
    private final PropertyChangeListener fConfigurationListener;
    private final ExpansionChangeListener<T> fHasChildrenListener;

    /**
     * Cached answer of hasChildren, where null means unknown and must be recomputed from the
     * contexts. It is volatile because the receiver in getChildrenAsynchronously reads it without
     * holding the lock.
     */
    private volatile Boolean fHasChildren;
    /**
     * Null rather than an empty map when no provider opened a context, so every loop checks for
     * null first.
     */
    private Map<ExpansionProvider<T>, ExpansionContext<T>> fProviderContexts; // Maps providers to contexts. Guarded by "this"
    
    CombinedExpansionContext(T item, GroupingTableConfiguration<T> configuration) {
        fItem = item;
        fListeners = new LinkedList<ExpansionChangeListener<T>>();
        fProviderContexts = null;
        fHasChildren = null;
        
        fConfiguration = configuration;
        
        // Only the "expansion-providers" property rebuilds the contexts; other configuration
        // changes are ignored.
        fConfigurationListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("expansion-providers")) {
                    configureProviders();
                }
            }
        };
        
        // Resets the cached hasChildren value whenever a provider context reports a change
        fHasChildrenListener = new ExpansionChangeListener<T>() {
            public void childrenChanged(GroupingTableTransaction<T> transaction) {
            }
            
            public void hasChildrenChanged() {
                CombinedExpansionContext.this.fHasChildren = null;
            }
        };
        // Because it sits in fListeners, configureProviders and addListener hook it onto every
        // provider context; setHasChildren skips it so it does not clear the value just stored.
        fListeners.add(fHasChildrenListener);
        
        fConfiguration.addPropertyChangeListener(fConfigurationListener);
        // Runs with fHasChildren still null, so the first call only fills the map and never sets
        // or notifies hasChildren.
        configureProviders();
    }
    
    /**
     * Synchronized so the map swap, the listener hookup and the hasChildren adjustment happen as
     * one step relative to the other locked methods. Reused contexts already carry the listeners,
     * and a provider whose openContext returns null is left out of the map.
     */
    private synchronized void configureProviders() {
        Collection<ExpansionProvider<T>> providers = fConfiguration.getExpansionProviders();
        
        Map<ExpansionProvider<T>, ExpansionContext<T>> newContexts = new HashMap<ExpansionProvider<T>, ExpansionContext<T>>(1);
        boolean foundMoreChildren = false;
        
        for (ExpansionProvider<T> provider : providers) {
            ExpansionContext<T> context = fProviderContexts == null ? null : fProviderContexts.get(provider);
            
            if (context == null) {
                // This is a new provider
                context = provider.openContext(fItem);
                
                if (context != null) {
                    // Listeners have already been added to old contexts, so only bother to add listeners to new contexts
                    for (ExpansionChangeListener<T> listener : fListeners) {
                        context.addListener(listener);
                    }
                    
                    // We need to recompute hasChildren if this context has children and none of the old contexts provided them
                    foundMoreChildren = ( fHasChildren != null ) && !fHasChildren && ( foundMoreChildren || context.hasChildren() );
                }
            }
            
            if (context != null) {
                newContexts.put(provider, context);
            }
        }
        
        // How about providers that went away?
        boolean foundLessChildren = false;
        
        if (fProviderContexts != null) {
            for (ExpansionContext<T> context : fProviderContexts.values()) {
                // containsValue compares contexts, so a context reused in the new map survives and
                // only those of removed providers are closed.
                if (!newContexts.containsValue(context)) {
                    // We lost a provider
                    foundLessChildren = true;
                    
                    // Unhook but don't notify anyone.
                    context.close();
                }
            }
        }
        
        // Switcheroo
        fProviderContexts = newContexts.isEmpty() ? null : newContexts;
        
        // Only a cached answer is adjusted. A cached false becomes true when a new context has
        // children. A cached true with lost providers turns false only when no remaining context
        // reports children. With a null cache nothing is set, and the next hasChildren call
        // computes it.
        if (foundMoreChildren) {
            // Report this as a positive
            setHasChildren(true);
        } else if (( fHasChildren != null ) && fHasChildren && foundLessChildren) {
            // Need to figure out if there are any children left
            if (fProviderContexts != null) {
                for (ExpansionContext<T> context : fProviderContexts.values()) {
                    if (context.hasChildren()) {
                        // There is at least one child--nothing will change
                        return;
                    }
                }
            }
            
            // There are no more children to find!
            setHasChildren(false);
        }
    }
    
    public T getItem() {
        return fItem;
    }

    /**
     * Returns the first non-null icon in the map's iteration order, or null when no context
     * supplies one.
     */
    public synchronized Icon getOpenIcon(T item) {
        if (fProviderContexts != null) {
            for (ExpansionContext<T> context : fProviderContexts.values()) {
                Icon icon = context.getOpenIcon(item);
                
                if (icon != null) {
                    return icon;
                }
            }
        }

        return null;
    }
    
    /**
     * Notifies only when the value is newly known or flips. For example, cached false then true
     * notifies each listener except the internal reset listener, while true then true does
     * nothing.
     */
    private synchronized void setHasChildren(boolean hasChildren) {
        if ( ( fHasChildren == null ) || ( fHasChildren != hasChildren ) ) {
            fHasChildren = hasChildren;
            
            for (ExpansionChangeListener<T> listener : fListeners) {
                if (listener != fHasChildrenListener) {
                    listener.hasChildrenChanged();
                }
            }
        }
    }
    
    /**
     * A cached value is returned under the lock; otherwise the contexts are queried outside the
     * lock, so slow provider calls don't block the other synchronized methods.
     */
    public boolean hasChildren() {
        synchronized(this) {
            if (fHasChildren != null) {
                return fHasChildren;
            }
        }
        
        while (true) {
            // We've got to snapshot the providers into a local variable since otherwise they could
            // change out from under us.
            Map<ExpansionProvider<T>, ExpansionContext<T>> providerContexts;
            
            synchronized(this) {
                providerContexts = fProviderContexts;
            }
            
            boolean hasChildren = false;
            
            if (providerContexts != null) {
                for (ExpansionContext<T> context : providerContexts.values()) {
                    hasChildren = context.hasChildren();
                    
                    if (hasChildren) {
                        break;
                    }
                }
            }

            // If another thread cached a value meanwhile, that answer is returned instead.
            synchronized(this) {
                if (fHasChildren != null) {
                    return fHasChildren;
                }

                // Did we actually check the correct set of contexts?
                if (providerContexts == fProviderContexts) {
                    // Go ahead and tell hasChildrenChanged; this call has "won"
                    setHasChildren(hasChildren);
                    // Reached only when the map reference is unchanged since the snapshot. If
                    // configureProviders replaced it, the result may describe a stale set, so the
                    // loop repeats with a fresh snapshot.
                    return hasChildren;
                } // else go around again
            }
        }
    }

    /**
     * Snapshots one generator per context under the lock, then hands them to
     * AsyncReceiverUtils.chainInvoke outside the lock with one shared receiver.
     */
    public void getChildrenAsynchronously(final AsyncReceiver<T> out) {
        final Set<T> all = new HashSet<T>();
        List<ParameterRunnable<AsyncReceiver<T>>> generators = new ArrayList<ParameterRunnable<AsyncReceiver<T>>>();
        
        synchronized(this) {
            if (fProviderContexts != null) {
                for (final ExpansionContext<T> context : fProviderContexts.values()) {
                    generators.add(new ParameterRunnable<AsyncReceiver<T>>() {
                        public void run(AsyncReceiver<T> out) {
                            context.getChildrenAsynchronously(out);
                        }
                    });
                }
            }
        }
        
        AsyncReceiverUtils.chainInvoke(generators.iterator(), new AsyncReceiver<T>() {
            public boolean receive(T item) {
                synchronized(all) {
                    // The set spans all contexts' results, so an item reported by two providers
                    // reaches out only once; a duplicate returns true without being forwarded.
                    if (all.add(item) == false) {
                        return true;
                    }
                }
                
                // Receiving any child proves there are children, so an unknown or false cache is
                // set to true and listeners are told.
                if ( ( fHasChildren == null ) || fHasChildren == false ) {
                    setHasChildren(true);
                }
                
                return out.receive(item);
            }
            
            public void finished() {
                out.finished();
            }
        });
    }

    /**
     * Kept in fListeners as well, so contexts opened later by configureProviders get this listener
     * too.
     */
    public synchronized void addListener(ExpansionChangeListener<T> listener) {
        fListeners.add(listener);
        
        if (fProviderContexts != null) {
            for (ExpansionContext<T> context : fProviderContexts.values()) {
                context.addListener(listener);
            }
        }
    }

    public synchronized void removeListener(ExpansionChangeListener<T> listener) {
        fListeners.remove(listener);
        
        if (fProviderContexts != null) {
            for (ExpansionContext<T> context : fProviderContexts.values()) {
                context.removeListener(listener);
            }
        }
    }

    /**
     * Also drops the internal reset listener, and detaches from the configuration so provider
     * changes no longer reopen contexts.
     */
    public synchronized void close() {
        if (fProviderContexts != null) {
            for (ExpansionContext<T> context : fProviderContexts.values()) {
                context.close();
            }
        }
        
        fListeners.clear();
        fProviderContexts = null;
        
        fConfiguration.removePropertyChangeListener(fConfigurationListener);
    }
    
    public synchronized void refresh() {
        if (fProviderContexts != null) {
            for (ExpansionContext<T> context : fProviderContexts.values()) {
                context.refresh();
            }
        }
    }
}
