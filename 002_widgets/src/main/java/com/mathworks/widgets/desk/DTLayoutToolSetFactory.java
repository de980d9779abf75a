/*
 * Builds the desktop's layout tool set for the toolstrip. A "layout" drop-down holds a "layouts"
 * group, which lists the factory layouts, then the user layouts, then the save and organize
 * entries. It also holds a "show" group with panel toggles, title and toolstrip toggles, tear-off
 * display lists and the quick access toolbar location. Each tool is declared in TSToolSetContents
 * under a dependency on its parent and bound to its action by the same name in TSToolSet. A
 * listener on the layout library keeps the user layout entries in step with additions, removals
 * and renames, and pushes the edited contents to the desktop's toolstrip registry. A static list
 * of weak references to the rendered layout drop-downs lets setLayoutDropDownsEnabled switch them
 * all at once.
 */
package com.mathworks.widgets.desk;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.accessories.CollapseToolstripAction;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.accessories.TSRobot;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Class to assist in the creation of the desktop layout toolstrip tool set.
 */
public class DTLayoutToolSetFactory {
    public static final String TOOL_SET_NAME = "desktop_layout_toolset";
    /**
     * User layout tools are named with this prefix, a colon and the layout name, so a layout
     * called Mine becomes "set_layout:Mine".
     */
    public static final String USER_LAYOUT_PREFIX = "set_layout";

    private DTLayoutToolSetFactory() { }

    // List of all the layout tool strip drop-downs.
    private static List<WeakReference<TSDropDownButton>> sLayoutDropDowns =
                new ArrayList<WeakReference<TSDropDownButton>>();

    /**
     * Create the tool set contents for the desktop management options.
     *
     * @param desktop desktop instance.
     * @param frame main frame actions source.
     * @param toolstrip the tool strip that shows the tool set.
     * @return the tool set.
     */
    public static TSToolSet createToolSet(final Desktop desktop, final DTMultipleClientFrame frame,
                                          final Toolstrip toolstrip) {
        // Contents describe the tools and where they sit, while the tool set binds actions to tool
        // names. Each tool that acts is therefore paired below with a configureAndAdd or addAction
        // call under the same name.
        final TSToolSetContents contents = new TSToolSetContents(TOOL_SET_NAME, Desktop.sRes);
        final TSToolSet toolSet = new TSToolSet(contents);

        final IconSet topLayoutIcon = new IconSet(IconEnumerationUtils.getIcon("view_ts_24.png"),
                                                  IconEnumerationUtils.getIcon("view_ts_16.png"));
        // Top-level drop-down with 24- and 16-pixel icons; the "layouts" and "show" groups depend
        // on it, and every other tool depends on one of those groups.
        contents.addTool(new TSToolSetContents.ToolParameters("layout").setType(
                        TSToolSetContents.ToolType.DROP_DOWN).setIcon(topLayoutIcon));

        contents.addTool(new TSToolSetContents.ToolParameters("layouts").setType(
                        TSToolSetContents.ToolType.GROUP),
                new TSToolSetContents.Dependency("layout"));

        final DTLayoutLibrary layoutLibrary = desktop.getLayoutLibrary();

        // Tooltip pattern shared by every layout entry, with the layout name passed as the
        // format's first argument.
        final String layoutTooltipFormat = desktop.getString("SetLayoutDescription");
        // Factory layouts come first and RestoreAction gets their library index unchanged, so
        // index 0 restores the first factory layout.
        for (int index = 0; index < layoutLibrary.factoryLayoutCount(); index++) {
            final String toolName = layoutLibrary.getLayoutReferenceName(index);
            final String layoutName =
                            MJUtilities.exciseMnemonic(layoutLibrary.getFactoryLayoutDisplayName(index));
            
            final String description = MessageFormat.format(layoutTooltipFormat, new String[]{layoutName});
            final Icon icon = layoutLibrary.getFactoryLayoutIcon(index);
            contents.addTool(new TSToolSetContents.ToolParameters(toolName).
                            setLabel(layoutName).
                            setIcon(icon).
                            setDescription(description).
                            setStyle(ListStyle.ICON_TEXT),
                    new TSToolSetContents.Dependency("layouts"));
            toolSet.configureAndAdd(toolName, new DTLayoutActions.RestoreAction(desktop, index));
        }

        // Separates the factory layouts from the user layouts that follow.
        contents.addSeparator(new TSToolSetContents.Dependency[]{
                new TSToolSetContents.Dependency("layouts"),
        });

        final IconSet userLayoutIcon = new IconSet(
                new ImageIcon(DTLayoutToolSetFactory.class.getResource("resources/user_layout_24.png")),
                new ImageIcon(DTLayoutToolSetFactory.class.getResource("resources/user_layout_16.png")));

        // User defined layouts.
        for (int index = 0; index < layoutLibrary.userLayoutCount(); index++) {
            final String layoutName =  layoutLibrary.getUserLayoutName(index);
            final String toolName = userToolName(layoutName);
            final String description = MessageFormat.format(layoutTooltipFormat, new String[]{layoutName});
            contents.addTool(new TSToolSetContents.ToolParameters(toolName).
                            setLabel(layoutName).
                            setIcon(userLayoutIcon).
                            setDescription(description).
                            setStyle(ListStyle.ICON_TEXT),
                    new TSToolSetContents.Dependency("layouts"));

            // RestoreAction numbers the factory layouts first, so a user layout's index is shifted
            // by the factory count: with 3 factory layouts, user layout 1 restores index 4.
            final Action action = new DTLayoutActions.RestoreAction(desktop,
                                             layoutLibrary.factoryLayoutCount() + index);
            // A contributor stored under this key adds a delete item to the toolstrip context menu
            // of each user layout; factory layouts get no contributor.
            action.putValue("toolstrip-context-menu-contributor",
                    new UserLayoutMenuContributor(desktop, layoutName));
            toolSet.configureAndAdd(toolName, action);
        }

        // Update the tool set whenever the user layouts change.
        layoutLibrary.addListener(new DTLayoutLibrary.Listener() {
            @Override
            public void userLayoutAdded(String name) {
                // A new user layout is placed at the end of the "layouts" group with an offset of
                // -3. That puts it before the three entries that follow the user layouts: the
                // separator, save_layout and organize_layouts.
                final String toolName = userToolName(name);
                toolSet.getContents().addTool(
                        new TSToolSetContents.ToolParameters(toolName).
                                        setLabel(name).
                                        setIcon(userLayoutIcon).
                                        setDescription(MessageFormat.format(layoutTooltipFormat, name)).
                                        setStyle(ListStyle.ICON_TEXT),
                        new TSToolSetContents.Dependency("layouts").
                                        setReferencePosition(TSToolSetContents.Position.END).
                                        setReferenceOffset(-3));
                final Action action = new DTLayoutActions.RestoreAction(desktop, layoutLibrary.indexOfUserLayout(name));
                action.putValue("toolstrip-context-menu-contributor",
                        new UserLayoutMenuContributor(desktop, name));
                toolSet.configureAndAdd(toolName, action);
                // Pushes the edited contents to the desktop's toolstrip registry; each listener
                // method ends with this step.
                updated();
            }

            @Override
            public void userLayoutRemoved(String name) {
                final String toolName = userToolName(name);
                // Both the tool entry and its action are dropped, keyed by the same tool name.
                toolSet.getContents().removeTool(toolName,
                        new TSToolSetContents.Dependency("layouts"));
                toolSet.removeAction(toolName);
                updated();
            }

            @Override
            public void userLayoutRenamed(String oldName, String newName) {
                String oldToolName = userToolName(oldName);
                String newToolName = userToolName(newName);
                // The renamed entry is inserted right after the old one and the old one is then
                // removed, so the layout keeps its place in the list. Removal goes through
                // userLayoutRemoved, which means the registry is updated twice.
                toolSet.getContents().addTool(
                        new TSToolSetContents.ToolParameters(newToolName).
                                        setLabel(newName).
                                        setIcon(userLayoutIcon).
                                        setDescription(MessageFormat.format(layoutTooltipFormat, newName)).
                                        setStyle(ListStyle.ICON_TEXT),
                        new TSToolSetContents.Dependency("layouts").
                                        setReferenceToolName(oldToolName).
                                        setReferencePosition(TSToolSetContents.Position.AFTER));
                final Action action = new DTLayoutActions.RestoreAction(desktop, layoutLibrary.indexOfUserLayout(newName));
                action.putValue("toolstrip-context-menu-contributor",
                        new UserLayoutMenuContributor(desktop, newName));
                toolSet.configureAndAdd(newToolName, action);
                userLayoutRemoved(oldName);
                updated();
            }

            private void updated() {
                desktop.getToolstripRegistry().replaceToolSetContents(toolSet.getContents());
            }
        });

        // Separates the user layouts from the save and organize entries. This separator and the
        // two tools after it are the three entries that the -3 offset in userLayoutAdded skips
        // over.
        contents.addSeparator(new TSToolSetContents.Dependency[]{
                new TSToolSetContents.Dependency("layouts"),
        });

        contents.addTool(new TSToolSetContents.ToolParameters("save_layout"),
                         new TSToolSetContents.Dependency("layouts"));

        contents.addTool(new TSToolSetContents.ToolParameters("organize_layouts") ,
                         new TSToolSetContents.Dependency("layouts"));

        toolSet.configureAndAdd("save_layout", new DTLayoutActions.SaveAction(desktop));
        toolSet.configureAndAdd("organize_layouts", new DTLayoutActions.OrganizeAction(desktop));

        //
        // Items in the show menu.
        //

        contents.addTool(new TSToolSetContents.ToolParameters("show").setType(TSToolSetContents.ToolType.GROUP),
                         new TSToolSetContents.Dependency("layout"));

        // Panels that offer a toggle and are not dockable tear-offs get a check box named
        // "toggle_" plus the client name. It is bound with addAction to the client's own toggle
        // action.
        for (final DTClient client : desktop.getSingletons()) {
            if (!client.isDockableTearOff() && client.offerToggle()) {
                final String toolName = "toggle_" + client.getName();
                contents.addTool(new TSToolSetContents.ToolParameters(toolName).
                                setType(TSToolSetContents.ToolType.CHECK_BOX).
                                setLabel(client.getShortTitle()),
                        new TSToolSetContents.Dependency("show"));
                toolSet.addAction(toolName, client.getToggleAction());
            }
        }

        contents.addTool(new TSToolSetContents.ToolParameters("toggle_titles").
                setType(TSToolSetContents.ToolType.CHECK_BOX),
                        new TSToolSetContents.Dependency("show"));
        toolSet.configureAndAdd("toggle_titles", frame.getToggleTitlesAction());

        contents.addTool(new TSToolSetContents.ToolParameters("toggle_toolstrip").
                setType(TSToolSetContents.ToolType.CHECK_BOX),
                        new TSToolSetContents.Dependency("show"));
        toolSet.configureAndAdd("toggle_toolstrip",
                        new ChildAction(new CollapseToolstripAction(toolstrip, true)));

        // Dockable tear-off panels get a drop-down named after the client plus "_display", and
        // TearOffOptionsListDecorator fills its list.
        for (final DTClient client : desktop.getSingletons()) {
            if (client.isDockableTearOff()) {
                final String toolName = client.getName() + "_display";
                contents.addTool(new TSToolSetContents.ToolParameters(toolName).
                                setType(TSToolSetContents.ToolType.DROP_DOWN).
                                setLabel(client.getShortTitle()),
                        new TSToolSetContents.Dependency("show"));
                toolSet.addListDecorator(toolName, new TearOffOptionsListDecorator(client));
            }
        }

        // Quick access toolbar options: the frame puts the toolstrip's bar where the user chooses.
        frame.setToolstrip(toolstrip);
        // Drop-down under "show" whose check boxes choose the region where the quick access
        // toolbar sits.
        contents.addTool(new TSToolSetContents.ToolParameters("qab_location").
                        setType(TSToolSetContents.ToolType.DROP_DOWN),
                        new TSToolSetContents.Dependency("show"));

        for (final DTToolBarLocation.Region position : DTFrame.SUPPORTED_QUICK_ACCESS_REGIONS) {
            // Tool names are the lower-cased region names. The fixed English locale keeps them the
            // same under any default locale, such as one with Turkish case rules.
            final String toolName = position.toString().toLowerCase(Locale.ENGLISH);
            contents.addTool(new TSToolSetContents.ToolParameters(toolName).
                            setType(TSToolSetContents.ToolType.CHECK_BOX),
                    new TSToolSetContents.Dependency("qab_location"));

            toolSet.configureAndAdd(toolName, frame.getQuickAccessMoveAction(position));
        }

        //
        // Decorators.
        //

        toolSet.addDecorator("layout", new TSToolSet.ToolDecorator() {
            // Runs for each rendered layout drop-down. The button starts enabled only while the
            // layout is unlocked, and it is recorded weakly so it can be garbage collected with
            // its toolstrip. Cleared references are pruned on every call so the list does not keep
            // growing.
            public void decorateTool(JComponent component, TSToolSet.ToolLocation toolLocation) {
                TSDropDownButton button = (TSDropDownButton) component;
                button.setEnabled(!desktop.isLayoutLocked());
                sLayoutDropDowns.add(new WeakReference<TSDropDownButton>(button));
                for (Iterator<WeakReference<TSDropDownButton>> iterator = sLayoutDropDowns.iterator(); iterator.hasNext();) {
                    if (iterator.next().get() == null) {
                        iterator.remove();
                    }
                }
            }
        });


        // Remove the quick access toolbar move selection if the quick access toolbar is absent from the tool strip.
        toolSet.addListDecorator("layout", new TSToolSet.ListDecorator() {
            public void decorateList(PopupList list) {

                // Acts only when the toolstrip has no quick access toolbar and the model is a
                // DefaultListModel. It removes the first item named for the qab_location tool and
                // stops, so the index shift caused by the removal never matters.
                if (TSRobot.getQuickAccessToolBar(toolstrip) == null && list.getModel() instanceof DefaultListModel) {
                    final DefaultListModel model = (DefaultListModel) list.getModel();
                    for (int index = 0; index < model.getSize(); index++) {
                        if ("desktop_layout_toolset:qab_location".equals(((ListItem) model.get(index)).getName())) {
                            model.remove(index);
                            break;
                        }
                    }
                }
            }
        });

        return toolSet;
    }

    /**
     * Enables or disables all layout drop downs.
     *
     * @param isEnabled true if enabled.
     */
    public static void setLayoutDropDownsEnabled(final boolean isEnabled) {
        // Buttons that have already been collected are skipped. Buttons decorated later take the
        // lock state in the decorator, so this call affects only buttons that exist now.
        for (final WeakReference<TSDropDownButton> dropDownButtonRef : sLayoutDropDowns) {
            final TSDropDownButton button = dropDownButtonRef.get();
            if (button != null) {
                button.setEnabled(isEnabled);
            }
        }
    }

    private static String userToolName(final String name) {
        return USER_LAYOUT_PREFIX + ":" + name;
    }

    /**
     * Adds a delete item to the tool strip context menu of a user layout.
     */
    private static class UserLayoutMenuContributor implements TSContextMenuContributor {
        private final Desktop fDesktop;
        private final String fLayoutName;

        private UserLayoutMenuContributor(final Desktop desktop, final String layoutName) {
            fDesktop = desktop;
            fLayoutName = layoutName;
        }

        public void contributeToToolsripContextMenu(final JPopupMenu menu, final MouseEvent event) {
            // Both items are inserted at index 0, the separator first, so the menu reads: delete
            // item, separator, then the existing items.
            menu.insert(new JPopupMenu.Separator(), 0);
            menu.insert(new DTLayoutActions.DeleteAction(fDesktop, fLayoutName), 0);
        }
    }

    /**
     * Adds the tear-off show options of a singleton client to its drop-down list.
     */
    private static class TearOffOptionsListDecorator implements TSToolSet.ListDecorator {
        private DTClient iSingleton;

        private TearOffOptionsListDecorator(final DTClient singleton) {
            iSingleton = singleton;
        }

        /**
         * Appends one text-only check-box item per tear-off show action, checked according to the
         * action's isSelected state at decoration time. The list model must be a DefaultListModel
         * and each action an MJAbstractAction for the casts to hold.
         */
        public void decorateList(PopupList list) {
            final DefaultListModel model = (DefaultListModel) list.getModel();
            for (final Action action : iSingleton.createTearOffShowActions()) {
                ListItem item = TSFactory.createListItemFromAction(action, ListStyle.TEXT_ONLY);
                item.setAttribute(ListItem.HAS_CHECKBOX, true);
                item.setAttribute(ListItem.CHECKVALUE_STATE, ((MJAbstractAction) action).isSelected());
                model.addElement(item);
            }
        }
    }
}
