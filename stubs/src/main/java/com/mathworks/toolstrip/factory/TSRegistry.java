/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.factory;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tool sets that the toolstrips show, by name, the tabs that show them, and the labels of the
 * contexts that tabs belong to. Coalescing listeners hear once, on the event thread, of all the
 * changes made in a row.
 */
public class TSRegistry {
    /** Hears that the registry changed. */
    public interface Listener {
        void registryUpdated(UpdateEvent event);
    }

    /** The registry changed. */
    public static class UpdateEvent {
        private UpdateEvent() {
        }
    }

    private final Map<String, TSToolSetContents> fToolSets = new HashMap<String, TSToolSetContents>();
    private final List<TSTabConfiguration> fTabs = new ArrayList<TSTabConfiguration>();
    private final Map<String, String> fContextLabels = new HashMap<String, String>();
    private final List<Listener> fCoalescingListeners = new ArrayList<Listener>();
    private boolean fUpdatePending;

    /** Puts the contents in place of the tool set's earlier contents of the same name. */
    public void replaceToolSetContents(TSToolSetContents contents) {
        fToolSets.put(contents.getName(), contents);
        updated();
    }

    public TSToolSetContents getToolSetContents(String name) {
        return fToolSets.get(name);
    }

    /** The host's part: a tab that the toolstrip shows. */
    public void addTabConfiguration(TSTabConfiguration tab) {
        fTabs.add(tab);
        updated();
    }

    public List<TSTabConfiguration> getTabConfigurations() {
        return new ArrayList<TSTabConfiguration>(fTabs);
    }

    /** The host's part: the label of the tabs' context of that name. */
    public void setTabContextLabel(String contextName, String label) {
        fContextLabels.put(contextName, label);
        updated();
    }

    /** The label of the context, or null for a context the registry does not know. */
    public String getTabContextLabel(String contextName) {
        return fContextLabels.get(contextName);
    }

    public void addCoalescingListener(Listener listener) {
        fCoalescingListeners.add(listener);
    }

    private void updated() {
        if (fUpdatePending || fCoalescingListeners.isEmpty()) {
            return;
        }
        fUpdatePending = true;
        EventQueue.invokeLater(() -> {
            fUpdatePending = false;
            UpdateEvent event = new UpdateEvent();
            for (Listener listener : new ArrayList<Listener>(fCoalescingListeners)) {
                listener.registryUpdated(event);
            }
        });
    }
}
