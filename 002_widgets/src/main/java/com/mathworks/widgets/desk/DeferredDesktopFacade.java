/*
 * Declares the desktop operations on clients, groups and document layouts that callers can request
 * through one type. The client methods change showing, selection, docking, minimize, maximize,
 * full screen, location and enabled state, and add, remove or close clients. The group methods
 * cover the same states plus adding, closing and removing whole groups. The remaining methods
 * restore a layout by index and set the arrangement, tiling, sizes and spans of a group's
 * documents.
 */
package com.mathworks.widgets.desk;

import java.awt.Dimension;

public interface DeferredDesktopFacade {
    void addClient(DTClient client, boolean dockable, DTLocation location, boolean followingLayout);
    void removeClient(DTClient client);
    void setClientShowing(DTClient client, boolean followingLayout, DTLocation location, boolean activateAfterShow);
    /**
     * Same as the four-argument form, plus a flag saying whether a user triggered the change.
     */
    void setClientShowing(DTClient client, boolean followingLayout, DTLocation location, boolean activeAfterShow, boolean isUserAction);
    void hideClient(DTClient client);
    void toFront(DTOccupant dtOccupant, final DTContainer.Scope scope);
    void setClientSelected(DTClient client, boolean selected);
    void setClientDocked(DTClient client, boolean docked);
    void setClientMinimized(DTClient client, boolean minimized, int minimizeType);
    void setClientMaximized(DTClient client, boolean maximized);
    void setClientFullScreen(DTClient client, boolean fullScreen);
    void setClientLocation(DTClient client, DTLocation location);
    void setClientEnabled(DTClient client, boolean enabled);
    void addGroupAndNotify(DTGroup dtGroup);
    void closeClient(DTClient dtClient);
    void setGroupShowing(DTGroup group, boolean showing, DTLocation loc, boolean selected);
    void setGroupDocked(DTGroup group, boolean docked);
    void dockAllInGroup(DTGroup group);
    void setGroupMinimized(DTGroup group, boolean minimized, int type);
    void setGroupMaximized(DTGroup group, boolean maximized);
    void setGroupLocation(DTGroup group, DTLocation location);
    void setGroupEnabled(DTGroup group, boolean enabled);
    /**
     * removeFromStructure and permitVeto are separate switches, so a group can be closed without
     * being removed from the structure.
     */
    void closeGroup(DTGroup group, boolean removeFromStructure, boolean permitVeto);
    void removeGroup(DTGroup group, boolean removeClients);

    void restoreLayoutByIndex(int layoutIndex);

    void setDocumentArrangement(DTGroup group, int arrangement, Dimension windowSize);
    void setDocumentTiling(DTGroup group, Object tilingStructure);
    void cascadeDockedDocuments(DTGroup group);
    void minimizeDockedDocuments(DTGroup group);
    /**
     * Takes one weight per column; setDocumentRowHeights takes one weight per row.
     */
    void setDocumentColumnWidths(DTGroup group, float[] weights);
    void setDocumentRowHeights(DTGroup group, float[] weights);
    /**
     * Makes the cell in the given column cover spanLength cells, starting at spanStart.
     */
    void setDocumentColumnSpan(DTGroup group, int column, int spanStart, int spanLength);
    void setDocumentRowSpan(DTGroup group, int row, int spanStart, int spanLength);
    void setDocumentBarPosition(DTGroup group, int position);
    void setShrinkTabsToFit(DTGroup group, boolean shrinkDocTabs);

}
