/*
 * Schedules and writes desktop layout saves in response to layout changes. Desktop passes clients,
 * groups and the main frame location to the add and set methods, which attach the inner listeners.
 * Their events call initiateSave, which starts or restarts one single-shot Swing timer, so a burst
 * of changes produces a single save 500 ms after the last one. When the timer fires it rechecks
 * that saving is enabled and the policy is UPON_CHANGE before saving, and the first save by this
 * manager first moves the existing init file aside to a ".prev" copy. Docking, opening and closing
 * of clients and groups are also reported through UIEventLogger.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.UIEventLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;

/**
 * Saves the desktop layout shortly after clients, groups or the main frame change.
 */
public class DTLayoutSaveManager {
    private Desktop fDesktop;
    private DTClientListener fClientListener;
    private DTGroupListener fGroupListener;
    private DTLocation.Listener fLocationListener;
    private DTDocumentContainer.ArrangementListener fArrangementListener;
    private boolean fIsSaveEnabled;
    private Timer fSaveTimer;
    private boolean fHasSaved;

    /**
     * Delay in milliseconds between the latest change and the save; every new change before it
     * elapses restarts the wait.
     */
    private static final int SAVE_DELAY = 500;
    private static final boolean LOG_LOCATION_CHANGES = false;
    private static final boolean LOG_SELECTION = false;

    DTLayoutSaveManager(Desktop desktop){
        fDesktop = desktop;
        fClientListener = new LocalClientListener();
        fGroupListener = new LocalGroupListener();
        fArrangementListener = new LocalArrangementListener();
        fLocationListener = new LocalLocationListener();
        // The timer fires on the Swing event thread, and shouldSave is checked again there because
        // the save policy may have changed since the timer was started.
        fSaveTimer = new Timer(SAVE_DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (shouldSave()){
                    performSave();
                }  // if should save
            } // action performed
        });  // action listener
        // Single-shot, so each quiet period produces one save rather than a periodic save.
        fSaveTimer.setRepeats(false);
    }

    public void setSaveEnabled(boolean isEnabled){

        // Only a real change of state acts. Enabling schedules a save so that changes made while
        // saving was off still reach the file, and disabling cancels any pending save so nothing
        // is written after it.
        if (fIsSaveEnabled != isEnabled){
            fIsSaveEnabled = isEnabled;
            if (isEnabled){
                initiateSave();
            } else {
                if (fSaveTimer.isRunning()){
                    fSaveTimer.stop();
                }
            }
        }

    }

    void addClient (DTClient client){
        client.addClientListener(fClientListener);
    }

    void removeClient (DTClient client){
        client.removeClientListener(fClientListener);
    }

    void addGroup (DTGroup group){
        group.addListener(fGroupListener);
    }

    void removeGroup (DTGroup group){
        group.removeListener(fGroupListener);
    }

    void setMainFrameLocation(DTLocation location){
        location.addChangeListener(fLocationListener);
    }

    /**
     * Does nothing unless shouldSave holds. Restarting a running timer pushes the save back a full
     * SAVE_DELAY: changes at 0 ms and 300 ms lead to one save at about 800 ms.
     */
    void initiateSave(){
        if (shouldSave()){
            if (fSaveTimer.isRunning()){
                fSaveTimer.restart();
            } else {
                fSaveTimer.start();
            }
        }
    }

    private boolean shouldSave(){
        return fIsSaveEnabled && fDesktop.getLayoutSavePolicy() == Desktop.LayoutSavePolicy.UPON_CHANGE;
    }

    private void performSave(){
        // Only the first save made by this manager keeps the previous file. For an init file at
        // path P, any existing P.prev is deleted and P is renamed to P.prev before the new layout
        // is written; later saves simply overwrite.
        if (!fHasSaved){
            File file = fDesktop.getInitFile(false);
            if (file != null){
                String fileName = file.getPath();
                fileName += ".prev";
                File historyFile = new File(fileName);
                if (historyFile.exists()){
                    historyFile.delete();
                }  // if we have a history file
                file.renameTo(historyFile);
            } // if we found a file

            fHasSaved = true;
        }  // if hasn't been saved this session

        fDesktop.saveLayout(null);
    }


    private class LocalClientListener extends DTClientAdapter{
        @Override
        public void clientDocked(DTClientEvent event) {
            initiateSave();
            final DTClient client = getClientFromEvent(event);
            if (client == null) return;
            UIEventLogger.logStateChange(getClientId(client), client, "DOCKED",
                    getClientType(client), "true");
        }

        @Override
        public void clientUndocked(DTClientEvent event) {
            final DTClient client = getClientFromEvent(event);
            if (client == null) return;
            UIEventLogger.logStateChange(getClientId(client), client, "DOCKED",
                    getClientType(client), "false");
        }

        @Override
        public void clientUndocking(DTClientEvent event) {
            initiateSave();
        }

        public void clientRelocated(DTClientEvent client){
            initiateSave();
            getClientFromEvent(client);
        }

        public void clientResized(DTClientEvent event){
            clientRelocated(event);
        }

        public void clientOpened(DTClientEvent event) {
            initiateSave();
            final DTClient client = getClientFromEvent(event);
            if (client == null) return;
            UIEventLogger.logStateChange(getClientId(client), client, "OPENED",
                    getClientType(client), "true");
        }

        @Override
        public void clientClosed(DTClientEvent event) {
            initiateSave();
            final DTClient client = getClientFromEvent(event);
            // While the desktop is closing, close events still schedule a save but are not logged.
            if (client == null || fDesktop.isClosing()) return;
            UIEventLogger.logStateChange(getClientId(client), client, "OPENED",
                    getClientType(client), "false");
        }

        @Override
        public void clientActivated(DTClientEvent event) {
            // Only the activation of a docked client schedules a save; activating a floating
            // client does not.
            if (fDesktop.isClientDocked(event.getClient())) {
                initiateSave();
            }
            getClientFromEvent(event);
        }
    }

    /**
     * Resolves the event's client through the desktop first, then falls back to a DTClient carried
     * as the event data. The result can still be null, and the logging handlers return early in
     * that case.
     */
    private DTClient getClientFromEvent(final DTClientEvent event) {
        final DTClient tempClient = event.getClient() == null ? null : fDesktop.getDTClient(event.getClient());
        return tempClient == null && event.getData() instanceof DTClient ?
                (DTClient) event.getData() : tempClient;
    }

    /**
     * Builds the logging id. A singleton uses its name, and a document uses its group name and
     * name joined by a colon, so group G and name doc1 give "G:doc1". A document with no group
     * name gets an empty id.
     */
    private String getClientId(final DTClient client) {
        return client.isSingleton() ?
                client.getName() :
                client.getGroupName() != null ? client.getGroupName() + ":" + client.getName() : "";
    }

    private String getClientType(final DTClient client) {
        return client.isSingleton() ? "PANEL" : "DOCUMENT";
    }

    private class LocalGroupListener extends DTGroupAdapter{
        public void groupDocked(DTGroupEvent event){
            initiateSave();
            final DTGroup group = getGroupFromEvent(event);
            if (group == null) return;
            UIEventLogger.logStateChange(group.getName(), group, "DOCKED",
                    "DOCUMENT_GROUP", "true");
        }

        public void groupUndocked(DTGroupEvent event){
            initiateSave();
            final DTGroup group = getGroupFromEvent(event);
            if (group == null) return;
            UIEventLogger.logStateChange(group.getName(), group, "DOCKED",
                    "DOCUMENT_GROUP", "false");
        }

        public void groupRelocated(DTGroupEvent event){
            initiateSave();
            getGroupFromEvent(event);
        }

        public void groupResized(DTGroupEvent event){
            groupRelocated(event);
        }

        public void groupOpened(DTGroupEvent event){
            DTGroup group = getGroupFromEvent(event);
            // Watching the group's document container makes arrangement changes schedule saves;
            // groupClosed detaches the same shared listener from the container.
            if (group != null && group.hasDocumentContainer()){
                group.getDocumentContainer().addArrangementListener(fArrangementListener);
            }
            initiateSave();
            if (group == null) return;
            UIEventLogger.logStateChange(group.getName(), group, "OPENED",
                    "DOCUMENT_GROUP", "true");
        }

        public void groupClosed(DTGroupEvent event){
            DTGroup group = getGroupFromEvent(event);
            if (group != null && group.hasDocumentContainer()){
                group.getDocumentContainer().removeArrangementListener(fArrangementListener);
            }
            initiateSave();
            if (group == null || fDesktop.isClosing()) return;
            UIEventLogger.logStateChange(group.getName(), group, "OPENED",
                    "DOCUMENT_GROUP", "false");
        }

        @Override
        public void groupActivated(final DTGroupEvent event) {
            final DTGroup group = getGroupFromEvent(event);
            // As with clients, only the activation of a docked group schedules a save.
            if(group != null && fDesktop.isGroupDocked(group)) {
                initiateSave();
            }            
        }
    }

    /**
     * The lookup key is the group's NAME property when the event has a property provider,
     * otherwise the group title. Callers guard against a null result from the desktop lookup.
     */
    private DTGroup getGroupFromEvent(final DTGroupEvent event) {
        final String key = event.fPropertyProvider == null ?
                event.getGroupTitle() :
                (String) event.getPropertyProvider().getGroupProperty(DTGroupProperty.NAME);
        return fDesktop.getGroup(key);
    }

    private class LocalLocationListener implements DTLocation.Listener{
        /**
         * Any change to the main frame location schedules a save, whatever its change type.
         */
        public void locationChanged(DTLocation locationName, DTLocation.ChangeType change){
            initiateSave();
        }
    }

    private class LocalArrangementListener implements DTDocumentContainer.ArrangementListener{
        public void arrangementChanged(DTDocumentContainer container, int currentLayout, int numDocuments){
            initiateSave();
        }
    }
}
