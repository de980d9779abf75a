/*
 * Builds the Swing actions behind the layout commands; each action holds its Desktop and works
 * through that desktop's DTLayoutLibrary. Save and organize prompt with JOptionPane dialogs whose
 * texts come from the desktop's strings. Organizing picks a user layout, then either renames it in
 * the library or hands it to a DeleteAction.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * The commands of the desktop's layouts: restore one, save the current one under a name, and
 * rename or delete the user's own.
 */
final class DTLayoutActions {
    private DTLayoutActions() {
    }

    /**
     * Dialog parent: the event's source when it is a Component, else null, which lets JOptionPane
     * use its default frame.
     */
    private static Component parent(ActionEvent e) {
        return e != null && e.getSource() instanceof Component ? (Component) e.getSource() : null;
    }

    /**
     * Restores the layout of the library index: a factory layout, or the user layout that had the
     * index when the action was made, wherever it stands after layouts were added or removed.
     */
    static class RestoreAction extends MJAbstractAction {
        private final Desktop fDesktop;
        private final int fIndex;
        private final String fUserLayoutName;

        RestoreAction(Desktop desktop, int index) {
            fDesktop = desktop;
            fIndex = index;
            DTLayoutLibrary library = desktop.getLayoutLibrary();
            // Factory indexes keep no name. For a user layout the name is kept instead of the
            // index: with one factory layout, index 3 stores the name of user layout 2, so adding
            // or removing layouts that sort before it does not change which one is restored.
            fUserLayoutName = index < library.factoryLayoutCount() ? null
                              : library.getUserLayoutName(index - library.factoryLayoutCount());
        }

        public void actionPerformed(ActionEvent e) {
            // Looks the index up again when run; indexOfUserLayout gives -1 once that name is
            // gone.
            fDesktop.restoreLayoutByIndex(fUserLayoutName == null ? fIndex
                                          : fDesktop.getLayoutLibrary().indexOfUserLayout(fUserLayoutName));
        }
    }

    /** Asks for a name and saves the current layout under it. */
    static class SaveAction extends MJAbstractAction {
        private final Desktop fDesktop;

        SaveAction(Desktop desktop) {
            fDesktop = desktop;
        }

        public void actionPerformed(ActionEvent e) {
            String name = JOptionPane.showInputDialog(parent(e), fDesktop.getString("label.LayoutName"),
                                                      fDesktop.getString("title.SaveLayout"),
                                                      JOptionPane.QUESTION_MESSAGE);
            // Cancel gives null and is ignored, as are blank names; the name is saved trimmed.
            if (name != null && !name.trim().isEmpty()) {
                fDesktop.saveLayout(name.trim());
            }
        }
    }

    /** Lets the user pick one of the user layouts and rename or delete it. */
    static class OrganizeAction extends MJAbstractAction {
        private final Desktop fDesktop;

        OrganizeAction(Desktop desktop) {
            fDesktop = desktop;
        }

        public void actionPerformed(ActionEvent e) {
            DTLayoutLibrary library = fDesktop.getLayoutLibrary();
            String[] names = new String[library.userLayoutCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = library.getUserLayoutName(i);
            }
            // With no user layouts there is nothing to pick, so only a message shows.
            if (names.length == 0) {
                JOptionPane.showMessageDialog(parent(e), fDesktop.getString("message.NoUserLayouts"),
                                              fDesktop.getString("title.OrganizeLayouts"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            Object chosen = JOptionPane.showInputDialog(parent(e), fDesktop.getString("label.ChooseLayout"),
                                                        fDesktop.getString("title.OrganizeLayouts"),
                                                        JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
            // Null when the user cancels the pick.
            if (chosen == null) {
                return;
            }
            String rename = fDesktop.getString("action.RenameLayout");
            String delete = fDesktop.getString("action.DeleteLayout");
            int choice = JOptionPane.showOptionDialog(parent(e), chosen, fDesktop.getString("title.OrganizeLayouts"),
                                                      JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                                                      new Object[]{rename, delete}, rename);
            // Choice 0 is the rename button and 1 the delete button; closing the dialog gives
            // neither, so nothing happens.
            if (choice == 0) {
                String name = JOptionPane.showInputDialog(parent(e), fDesktop.getString("label.LayoutName"), chosen);
                if (name != null && !name.trim().isEmpty()) {
                    // renameUserLayout refuses, and logs, when a layout of the new name already
                    // exists or the file cannot be renamed.
                    library.renameUserLayout((String) chosen, name.trim());
                }
            } else if (choice == 1) {
                new DeleteAction(fDesktop, (String) chosen).actionPerformed(e);
            }
        }
    }

    /** Deletes the user layout of that name. */
    static class DeleteAction extends MJAbstractAction {
        private final Desktop fDesktop;
        private final String fName;

        DeleteAction(Desktop desktop, String name) {
            // The label fills the layout name into the desktop's format string.
            super(MessageFormat.format(desktop.getString("action.DeleteNamedLayout"), name));
            fDesktop = desktop;
            fName = name;
        }

        public void actionPerformed(ActionEvent e) {
            fDesktop.getLayoutLibrary().removeUserLayout(fName);
        }
    }
}
