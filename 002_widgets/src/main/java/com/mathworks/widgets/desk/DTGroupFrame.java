/*
 * Frames a document group: the group's document container fills the content pane under the tool
 * bars. Adding, removing and bringing to front go to that container, while next and previous walk
 * the group's docked documents. Registering as the group's property listener lets the inherited
 * propertyChange switch the title bar's active look as the group's selection changes.
 */
package com.mathworks.widgets.desk;

import java.awt.BorderLayout;
import java.util.List;

/**
 * The internal frame of a document group: the group's title bar over its document container.
 */
class DTGroupFrame extends DTInternalFrame {
    private final DTGroup fGroup;

    DTGroupFrame(DTGroup group) {
        fGroup = group;
        setName(group.getName() + "InternalFrame");
        fContentPane.add(group.getDocumentContainer(), BorderLayout.CENTER);
        group.addPropertyListener(this);
        setBorderVisible(true);
    }

    public DTOccupant getOccupant() {
        return fGroup;
    }

    /** The selected document. */
    DTClient getTopClient() {
        return fGroup.getDocumentContainer().getSelectedDocument();
    }

    protected DTTitleBar createTitleBar() {
        DTTitleBar titleBar = new DTTitleBar(getTitleBarUndockAction(), null, null, getTitleBarCloseAction(),
                                             false, false, false, fGroup.getName());
        titleBar.setTitle(fGroup.getTitle());
        return titleBar;
    }

    /** Documents go into the group's document container. */
    public void add(DTOccupant occupant, DTLocation location) {
        // The occupant must be a DTClient; any other occupant fails the cast.
        fGroup.getDocumentContainer().add((DTClient) occupant, location);
    }

    public void remove(DTOccupant occupant) {
        fGroup.getDocumentContainer().remove((DTClient) occupant);
    }

    public DTSelectable getNext(DTSelectable selectable, boolean cycle) {
        List<DTClient> documents = fGroup.getDockedDocuments();
        // indexOf gives -1 for a selectable not in the list, so getNext then returns the first
        // document: with three documents, index -1 gives 0 < 3.
        int index = documents.indexOf(selectable);
        if (index + 1 < documents.size()) {
            return documents.get(index + 1);
        }
        return cycle && !documents.isEmpty() ? documents.get(0) : null;
    }

    public DTSelectable getPrevious(DTSelectable selectable, boolean cycle) {
        List<DTClient> documents = fGroup.getDockedDocuments();
        int index = documents.indexOf(selectable);
        if (index > 0) {
            return documents.get(index - 1);
        }
        // Without cycle, the first document has no previous and gets null, but a selectable not in
        // the list still gets the last document.
        return (cycle || index < 0) && !documents.isEmpty() ? documents.get(documents.size() - 1) : null;
    }

    public void toFront(DTOccupant occupant, Scope scope) {
        fGroup.getDocumentContainer().toFront(occupant, scope);
    }
}
