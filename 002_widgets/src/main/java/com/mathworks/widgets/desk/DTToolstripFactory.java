/*
 * Provides the toolstrip commands for a group's documents: one action per document arrangement,
 * and a drop-down action that lists the group's docked documents. Each arrangement holds a column
 * and a row count, and apply turns these into a call on the group's document container. FLOAT
 * cascades the documents, MAXIMIZE sets the maximized arrangement, and the others set a tiling of
 * their columns by rows. The actions hold the group, or for WindowAction the desktop and group
 * name, and do their work only when they run.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.EnumMap;
import java.util.Map;

/**
 * The desktop's toolstrip commands for the documents of a group.
 */
final class DTToolstripFactory {
    /** The ways to arrange a group's docked documents. */
    enum DocumentArrangement {
        MAXIMIZE(1, 1),
        LEFT_RIGHT(2, 1),
        TOP_BOTTOM(1, 2),
        TILE(2, 2),
        FLOAT(0, 0);

        private final int fColumns;
        private final int fRows;

        DocumentArrangement(int columns, int rows) {
            fColumns = columns;
            fRows = rows;
        }

        /** Arranges the group's documents this way. */
        void apply(DTGroup group) {
            DTDocumentContainer container = group.getDocumentContainer();
            if (this == FLOAT) {
                container.cascade();
            } else if (this == MAXIMIZE) {
                container.setArrangement(DTDocumentContainer.MAXIMIZED);
            } else {
                // LEFT_RIGHT gives a 2 by 1 tiling, TOP_BOTTOM 1 by 2 and TILE 2 by 2; the counts
                // of FLOAT and MAXIMIZE are not read here.
                container.setTiling(new DTDocumentContainer.Tiling(fColumns, fRows));
            }
        }
    }

    private DTToolstripFactory() {
    }

    /** An action for each arrangement, on the documents of the group. */
    static Map<DocumentArrangement, javax.swing.Action> getDocumentArrangementActions(final DTGroup group) {
        // An EnumMap keeps its entries in declaration order, so a caller iterating it meets
        // MAXIMIZE first and FLOAT last.
        Map<DocumentArrangement, javax.swing.Action> actions =
                new EnumMap<DocumentArrangement, javax.swing.Action>(DocumentArrangement.class);
        for (final DocumentArrangement arrangement : DocumentArrangement.values()) {
            // Each action captures its own arrangement and the same group, and applies it whenever
            // it runs.
            actions.put(arrangement, new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    arrangement.apply(group);
                }
            });
        }
        return actions;
    }

    /** Drops down the group's documents, to choose the one to show. */
    static class WindowAction extends MJAbstractAction {
        private final Desktop fDesktop;
        private final String fGroupName;

        WindowAction(Desktop desktop, String groupName) {
            fDesktop = desktop;
            fGroupName = groupName;
        }

        public void actionPerformed(ActionEvent e) {
            // The group is looked up by name on each run, so a group absent at that moment makes
            // the action do nothing; a source that is no Component does the same.
            DTGroup group = fDesktop.getGroup(fGroupName);
            if (group == null || !(e.getSource() instanceof Component)) {
                return;
            }
            MJPopupMenu menu = new MJPopupMenu();
            for (DTClient client : group.getDockedDocuments()) {
                menu.add(client.getSelectAction());
            }
            Component source = (Component) e.getSource();
            // Opens the menu just under the bottom edge of the source component.
            menu.show(source, 0, source.getHeight());
        }
    }
}
