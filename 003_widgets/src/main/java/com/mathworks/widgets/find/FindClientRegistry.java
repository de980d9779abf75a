package com.mathworks.widgets.find;

import com.mathworks.mwswing.MJUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * This class exists as a parking place for the global registry of find search
 * clients and the lookins that they allow searches in.
 * For convenience, it provides register and unregister methods but it is not
 * generally necessary to make use of these methods; the register and unregister
 * methods of FindDialog provide the same functionality.
 * <p/>
 * Clients may register their lookins statically (keyed by the client itself)
 * or dynamically (keyed by a unique name).
 */
public final class FindClientRegistry
{
    /** Components that have been registered statically, keyed by client. */
    private static final Map<FindClientInterface, RegisteredComponent> sStaticComponents
            = new HashMap<FindClientInterface, RegisteredComponent>();

    /** Components that have been registered dynamically, keyed by name. */
    private static final Map<String, RegisteredComponent> sDynamicComponents
            = new HashMap<String, RegisteredComponent>();

    /** Listeners. */
    private static final List<FindClientRegistryListener> sListeners
            = new ArrayList<FindClientRegistryListener>();

    /**
     * Not instantiable.
     */
    private FindClientRegistry()
    {
    }

    /**
     * Adds a component to the find/replace dialog.
     * @param fci a component that is potentially the source of find/replace dialogs
     * @param lookins all the lookins that this component potentially searches
     * @param allowReplace whether replace is permitted when searching this component
     */
    public static void register(final FindClientInterface fci, final String[] lookins, final boolean allowReplace)
    {
        // The client is its own key, so registering the same client again replaces its earlier
        // lookins instead of adding to them.
        register(sStaticComponents, fci, fci, lookins, allowReplace);
    }


    /**
     * Provides a registration point for clients (such as layered panes) that report
     * their lookins dynamically.
     * @param name a unique identifier for the registration of the source
     * @param fci a component that is potentially the source of find/replace dialogs
     * @param lookins all the lookins that this component potentially searches
     * @param allowReplace whether replace is permitted when searching this component
     */
    public static void register(final String name, final FindClientInterface fci,
                                final String[] lookins, final boolean allowReplace)
    {
        // Keying by name lets one client hold several registrations under different names.
        // getLookins merges them.
        register(sDynamicComponents, name, fci, lookins, allowReplace);
    }

    /**
     * Reverses the effect of a previous dynamic registration.
     * Unregistration of a non-existent identifier results in no actions taken.
     * @param name a unique identifier for the registration of the source
     */
    public static void unregister(final String name)
    {
        unregister(sDynamicComponents, name);
    }

    /**
     * Reverses the effect of any previous static registration.
     * Unregistration of a non-existent client results in no actions taken.
     * @param fci a component that is potentially the source of find/replace dialogs
     */
    public static void unregister(final FindClientInterface fci)
    {
        unregister(sStaticComponents, fci);
    }

    /**
     * Removes all registered components.
     */
    static void clear()
    {
        clear(sStaticComponents);
        clear(sDynamicComponents);
    }

    /**
     * Adds a listener that is notified when a client is registered or
     * unregistered, with the client's current lookins.
     * @param listener receives notification when conditions arise
     */
    static void addListener(final FindClientRegistryListener listener)
    {
        // Every read and write of sListeners and both maps is routed through the event dispatch
        // thread, because the collections have no locking of their own.
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                sListeners.add(listener);
            }
        });
    }

    /**
     * Removes a listener for lookins changes.
     * @param listener notification receiver to be removed
     */
    static void removeListener(final FindClientRegistryListener listener)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                sListeners.remove(listener);
            }
        });
    }

    /**
     * Adds a findClient to the set of components eligible to invoke Find.
     * Broadcasts a notification regarding the new lookins.
     * @param map the registry to add the component to
     * @param key unique identifier that is used to look up registered components
     * @param client a component that is potentially the source of find/replace dialogs
     * @param lookins all the lookins that this component potentially searches
     * @param allowReplace whether replace is permitted when searching this source
     */
    private static <K> void register(final Map<K, RegisteredComponent> map,
                                       final K key,
                                       final FindClientInterface client,
                                       final String[] lookins,
                                       final boolean allowReplace)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                final RegisteredComponent component = new RegisteredComponent(client, lookins, allowReplace);
                map.put(key, component);
                // map.put replaces any earlier registration under the same key without a removal
                // notice. Listeners learn the replacement only from the client's merged lookins list.
                fireLookinsChanged(client, getLookins(client));
            }
        });
    }

    /**
     * Removes a registered component from the set eligible to invoke Find.
     * Broadcasts a notification that the component no longer exists.
     * @param map the registry to remove the component from
     * @param key unique identifier that is used to look up registered components
     */
    private static <K> void unregister(final Map<K, RegisteredComponent> map,
                                       final K key)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                final RegisteredComponent component = map.remove(key);
                if (component != null) {
                    // The client's remaining lookins are sent; an empty list is the removal signal.
                    // An unknown key removes nothing and fires nothing.
                    fireLookinsChanged(component.getClientInterface(),
                                       getLookins(component.getClientInterface()));
                }
            }
        });
    }

    /**
     * Clears the specified find clients from the registry.
     */
    private static <K> void clear(final Map<K, RegisteredComponent> map)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // The keys are copied first because each unregister call removes its key from the
                // map, and removing during the loop must not disturb the iteration.
                List<K> keys = new ArrayList<K>(map.keySet());
                for (K key : keys) unregister(map, key);
            }
        });
    }

    /**
     * Broadcasts a notification regarding changes to lookins, either when a
     * client is registered or when a client is unregistered.
     * @param client the FindClientInterface involved in the notification
     * @param lookinItems a collection of all its lookins
     */
    private static void fireLookinsChanged(final FindClientInterface client,
                                           final List<LookinItem> lookinItems)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // The list is sorted in place, so callers must pass a list the registry does not
                // keep. Both callers do: they pass the new list built by getLookins.
                Collections.sort(lookinItems);

                // Iterate over a copy so that listeners may remove themselves.
                List<FindClientRegistryListener> listenersCopy = new ArrayList<FindClientRegistryListener>(sListeners);
                for (FindClientRegistryListener listener : listenersCopy) {
                    // Each listener gets its own copy, so one listener changing its list cannot
                    // affect what the next listener sees.
                    listener.lookinsChanged(client, new ArrayList<LookinItem>(lookinItems));
                }
            }
        });
    }

    /**
     * Provides all lookins registered for the specified Find client.
     * Must be invoked on the Event Dispatch Thread.
     * @param fci a Find client
     * @return list of lookins for the specified client.
     */
    static List<LookinItem> getLookins(FindClientInterface fci)
    {
        // Only checked when assertions are enabled. Off the event dispatch thread the maps may be
        // changing underneath the loops.
        assert SwingUtilities.isEventDispatchThread();

        final List<LookinItem> results = new ArrayList<LookinItem>();
        for (final RegisteredComponent candidate : sStaticComponents.values()) {
            // Clients are matched by identity, not by equals.
            if (candidate.getClientInterface() == fci) {
                results.addAll(candidate.getLookins());
            }
        }
        for (final RegisteredComponent candidate : sDynamicComponents.values()) {
            if (candidate.getClientInterface() == fci) {
                results.addAll(candidate.getLookins());
            }
        }
        // Unlike getAllLookins, the result is not sorted: static entries come first, then dynamic
        // ones, each in map iteration order.
        return results;
    }

    /**
     * Provides an ordered list of all registered lookins.
     * Must be invoked on the Event Dispatch Thread.
     * @return Ordered list of lookins.
     */
    static List<LookinItem> getAllLookins()
    {
        assert SwingUtilities.isEventDispatchThread();

        final List<LookinItem> results = new ArrayList<LookinItem>();
        for (final RegisteredComponent candidate : sStaticComponents.values()) {
            results.addAll(candidate.getLookins());
        }
        for (final RegisteredComponent candidate : sDynamicComponents.values()) {
            results.addAll(candidate.getLookins());
        }
        Collections.sort(results);
        return results;
    }

    /**
     * A component that can potentially be searched through.
     */
    private static class RegisteredComponent
    {
        /** Lookins that are available in this component. */
        private final List<LookinItem> fLookins;

        /** Whether replace is permitted on this component. */
        private final boolean fAllowReplace;

        /** the FindClientInterface */
        private final FindClientInterface fClient;

        /**
         * Constructs an instance.
         * @param client the client that owns the lookins
         * @param lookins all the lookins that are available in this component
         * @param allowReplace whether replacement is permitted in this component
         */
        RegisteredComponent(final FindClientInterface client, final String lookins[], final boolean allowReplace)
        {
            // With assertions disabled, a null array fails in the loop below instead.
            assert lookins != null;
            fClient = client;
            
            fLookins = new ArrayList<LookinItem>();
            for (String lookin : lookins) {
                // Each item carries the client and the replace flag, so replace permission is
                // decided per registration, not per dialog.
                fLookins.add(new LookinItem(lookin, client, allowReplace));
            }

            fAllowReplace = allowReplace;
        }

        /**
         * Provides the client interface.
         * @return the client interface of this component.
         */
        public FindClientInterface getClientInterface()
        {
            return fClient;
        }

        
        /**
         * Provides all the lookins that are available in this component.
         * @return lookins for this component
         */
        public List<LookinItem> getLookins()
        {
            // A copy, so callers, including the in-place sort in fireLookinsChanged, cannot
            // reorder or change the stored lookins.
            return new ArrayList<LookinItem>(fLookins);
        }

        /**
         * Reports whether replacements will be made in this component.
         * @return true if replacements will be permitted in this component, false otherwise
         */
        public boolean isReplaceAllowed()
        {
            return fAllowReplace;
        }
    }
}
