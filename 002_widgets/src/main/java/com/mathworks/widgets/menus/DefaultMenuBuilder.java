package com.mathworks.widgets.menus;

import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.desk.DTMenuMergeTag;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A MenuBuilder which has several features:
 * 
 * 1. NOT THREAD-SAFE. It is presumed that all its methods will be called from the EDT.
 * 2. You can either provide a top-level menu and have it populated for you, or you can
 *    provide a menu which you want populated, and it will do so.
 * 3. It manages groups: menu items are divided between groups, and DefaultMenuBuilder
 *    takes care of adding new items and re-generating the menu.
 * 4. It understands how to interact with DTMenuMergeTag, so that the top-level menu it
 *    returns can be tagged for merging.
 * 5. It eliminates the need for separators: the separators will be added automatically.
 */
public final class DefaultMenuBuilder implements MenuBuilder
{
    /**
     * Maps each group ID to its items; every ID here also appears once in fGroupList, since
     * insertGroup updates both together.
     */
    private final MenuContainer fMenuContainer;
    private final Map<MenuGroupID, MenuGroup> fGroups;
    /**
     * Display order of the groups, and the order refresh appends them to the menu.
     */
    private final List<MenuGroupID> fGroupList;
    
    /** We put this property on any JComponent we place in the menu, so that we can
     *  reliably remove it later. Non-JComponent components don't get it, but all our
     *  generated items are JComponents anyway.
     */
    private static final String ADDED_BY_DEFAULT_MENU_BUILDER = "addedByDefaultMenuBuilder";

    public DefaultMenuBuilder(MenuGroupID... groups)
    {
        this(new MJMenu(), groups);
    }
    
    public DefaultMenuBuilder(String title, String menuName, MenuGroupID... groups)
    {
        this(new MJMenu(title), groups);
        getMenu().setName(menuName);
    }
    
    public DefaultMenuBuilder(Action menuAction, String menuName, MenuGroupID... groups)
    {
        this(new MJMenu(menuAction), groups);
        getMenu().setName(menuName);
    }
    
    public DefaultMenuBuilder(DTMenuMergeTag mergeTag, MenuGroupID... groups)
    {
        this(new MJMenu(), groups);
        // The chained constructor always wraps the new MJMenu in a MenuMenuContainer, so this cast
        // matches the container built just above.
        mergeTag.setTag(((MenuMenuContainer) fMenuContainer).getMenu());
    }
    
    /**
     * Create a MenuBuilder that populates a Menu.  
     */
    public DefaultMenuBuilder(MJMenu menu, MenuGroupID... groups)
    {
        this(new MenuMenuContainer(menu), groups);
    }
    
    /**
     * Create a MenuBuilder that populates a PopupMenu.  
     */
    public DefaultMenuBuilder(MJPopupMenu popupMenu, MenuGroupID... groups)
    {
        this(new PopupMenuMenuContainer(popupMenu), groups);
    }
    
    private DefaultMenuBuilder(MenuContainer menuContainer, MenuGroupID... groups)
    {
        fMenuContainer = menuContainer;
        fGroups = new HashMap<MenuGroupID, MenuGroup>();
        fGroupList = new ArrayList<MenuGroupID>();
        
        // Groups are placed in argument order; a repeated ID throws IllegalArgumentException from
        // insertGroup.
        for (MenuGroupID group : groups) {
            insertNextGroup(group);
        }
    }
    
    @Override
    public MJMenuItem add(MenuGroupID groupID, Action action)
    {
        // Every add rebuilds the whole menu, so adding n items runs n refreshes.
        MJMenuItem item = getGroup(groupID).add(action);
        refresh();
        return item;
    }
    
    @Override
    public Component add(MenuGroupID groupID, Component component)
    {
        getGroup(groupID).add(component);
        refresh();
        return component;
    }
    
    /**
     * Insert a group at the end of the menu
     */
    @Override
    public void insertNextGroup(MenuGroupID newGroupID)
    {
        // Inserting at index size() appends, so the group goes last.
        insertGroup(fGroupList.size(), newGroupID);
    }
    
    /**
     * Insert a group at some arbitrary point of the menu
     */
    public void insertGroupBefore(MenuGroupID existingGroupID, MenuGroupID newGroupID)
    {
        if (fGroupList.indexOf(existingGroupID) == -1) {
            throw new IllegalArgumentException("Group ID \"" + existingGroupID +"\" is not in the list of groups");
        } else {
            // The new group takes the existing group's index, shifting that group one place later.
            insertGroup(fGroupList.indexOf(existingGroupID), newGroupID);
        }
    }

    public void insertGroupAfter(MenuGroupID existingGroupID, MenuGroupID newGroupID)
    {
        int index = fGroupList.indexOf(existingGroupID);
        if (index == -1) {
            throw new IllegalArgumentException("Group ID \"" + existingGroupID +"\" is not in the list of groups");
        } else {
            // index + 1 may equal size(), which List.add accepts; the new group then goes last.
            insertGroup(index + 1, newGroupID);
        }
    }
    
    @Override
    public MJMenu getMenu()
    {
        if (fMenuContainer instanceof MenuMenuContainer) {
            return ((MenuMenuContainer) fMenuContainer).getMenu();
        } else {
            throw new IllegalStateException("This MenuBuilder was not constructed to return a JMenu.");
        }
    }
    
    @Override
    public MJPopupMenu getPopupMenu()
    {
        if (fMenuContainer instanceof PopupMenuMenuContainer) {
            return ((PopupMenuMenuContainer) fMenuContainer).getPopup();
        } else {
            throw new IllegalStateException("This MenuBuilder was not constructed to return a JPopupMenu.");
        }
    }
    
    public boolean isEmpty()
    {
        // True when there are no groups. Only items added through this builder count, not
        // components placed in the menu by other code.
        boolean ret = true;
        for (MenuGroup group : fGroups.values()) {
            ret &= group.isEmpty();
        }
        return ret;
    }

    /**
     * Groups stay registered and in order; only their items are dropped.
     */
    public void clearContents()
    {
        for (MenuGroupID groupID : fGroupList) {
            fGroups.get(groupID).clear();
        }
        refresh();
    }
    
    private void insertGroup(int index, MenuGroupID group)
    {
        // The check comes before both updates, so a duplicate leaves the map and the list
        // unchanged.
        if (fGroups.containsKey(group)) {
            throw new IllegalArgumentException("Group ID \"" + group +"\" already exists in the list of groups");
        } else {
            fGroups.put(group, new MenuGroup());
            fGroupList.add(index, group);
        }
    }
    
    private MenuGroup getGroup(MenuGroupID groupID)
    {
        MenuGroup group = fGroups.get(groupID);
        if (group == null) {
            throw new IllegalArgumentException("Group \"" + groupID + "\" doesn't exist; must be created via insertGroupAfter or insertGroupBefore");
        } else {
            return group;
        }
    }
    
    private void refresh()
    {
        // Removes every marked component, including generated separators. Unmarked components
        // stay, and the groups are appended after them.
        fMenuContainer.removeAddedItems();
        for (MenuGroupID groupID : fGroupList) {
            fGroups.get(groupID).addToMenuContainer(fMenuContainer);
        }
    }
    
    /**
     * Components that are not JComponents stay unmarked, so refresh never removes them.
     */
    private static void markAsAdded(Component item)
    {
        // if we can flag the item as having been added by us, do so, so that we can remove them later
        if (item instanceof JComponent) {
            ((JComponent) item).putClientProperty(ADDED_BY_DEFAULT_MENU_BUILDER, true);
        }
    }
    
    private static boolean shouldRemoveComponent(Component component)
    {
        return (component instanceof JComponent) && (((JComponent) component).getClientProperty(ADDED_BY_DEFAULT_MENU_BUILDER) != null);
    }
    
    private static void addSeparatorAndMarkAsAdded(JPopupMenu menu)
    {
        menu.addSeparator();
        // a separator is a JComponent, so the number of components in the menu should now be increased
        int newComp = menu.getComponentCount() - 1;
        markAsAdded((JComponent) menu.getComponents()[newComp]);
    }
    
    private static void removeAddedItems(JPopupMenu menu)
    {
        // getComponents returns an array, so removing from the menu inside this loop does not skip
        // elements.
        for (Component component : menu.getComponents()) {
            if (shouldRemoveComponent(component)) {
                menu.remove(component);
            }
        }
    }
    
    /**
     * Return the last item in the popup, or null if this popup is empty.
     */
    private static Component getLastItem(JPopupMenu menu)
    {
        // Returns null for an empty popup, which addToMenuContainer treats as "nothing to separate
        // from".
        return (menu.getComponentCount() == 0) 
            ? null : menu.getComponents()[menu.getComponentCount() - 1];
    }
    
    /**
     * Holds one group's items in the order they were added.
     */
    private static class MenuGroup
    {
        private final List<Component> fItems;
        
        private MenuGroup()
        {
            fItems = new ArrayList<Component>();
        }
        
        private MJMenuItem add(Action action)
        {
            MJMenuItem newItem = new MJMenuItem(action);
            add(newItem);
            return newItem;
        }
        
        private Component add(Component component)
        {
            markAsAdded(component);
            fItems.add(component);
            return component;
        }
        
        private boolean isEmpty()
        {
            return fItems.isEmpty();
        }
        
        private void clear()
        {
            fItems.clear();
        }
        
        /**
         * Add all our items to the specified MenuContainer.
         */
        private void addToMenuContainer(MenuContainer menuContainer)
        {
            // An empty group adds nothing, not even a separator. The separator check also prevents
            // a leading separator and two separators in a row.
            if (!isEmpty()) {
                // we only get separators between nonempty collections -- we assume that
                // if you added an empty group, you must have added it intentionally for
                // a reason we haven't thought about
                if (menuContainer.getMenuItemCount() > 0 && !(menuContainer.getLastItem() instanceof JPopupMenu.Separator)) {
                    menuContainer.addSeparator();
                }
                for (Component item : fItems) {
                    menuContainer.addMenuItem(item);
                }
            }
        }
    }
    
    /**
     * Hides the difference between populating an MJMenu and populating an MJPopupMenu.
     */
    private interface MenuContainer
    {
        public int getMenuItemCount();
        public void addMenuItem(Component component);
        public void addSeparator();
        public void removeAddedItems();
        public Component getLastItem();
    }
    
    private static class MenuMenuContainer implements MenuContainer
    {
        private final MJMenu fMenu;

        private MenuMenuContainer(MJMenu menu)
        {
            fMenu = menu;
        }
        
        public MJMenu getMenu()
        {
            return fMenu;
        }
        
        @Override
        public int getMenuItemCount()
        {
            return fMenu.getMenuComponentCount();
        }

        @Override
        public void addMenuItem(Component component)
        {
            fMenu.add(component);
        }

        @Override
        public void addSeparator()
        {
            // A JMenu keeps its items in its popup menu, so separators, removal and the last-item
            // lookup all go through getPopupMenu.
            addSeparatorAndMarkAsAdded(fMenu.getPopupMenu());
        }
        
        @Override
        public void removeAddedItems()
        {
            DefaultMenuBuilder.removeAddedItems(fMenu.getPopupMenu());
        }
        
        @Override
        public Component getLastItem()
        {
            return DefaultMenuBuilder.getLastItem(fMenu.getPopupMenu());
        }
    }
    
    private static class PopupMenuMenuContainer implements MenuContainer
    {
        private final MJPopupMenu fPopup;

        private PopupMenuMenuContainer(MJPopupMenu popup)
        {
            fPopup = popup;
        }
        
        public MJPopupMenu getPopup()
        {
            return fPopup;
        }
        
        @Override
        public int getMenuItemCount()
        {
            return fPopup.getComponentCount();
        }

        @Override
        public void addMenuItem(Component component)
        {
            fPopup.add(component);
        }

        @Override
        public void addSeparator()
        {
            addSeparatorAndMarkAsAdded(fPopup);
        }
        
        @Override
        public void removeAddedItems()
        {
            DefaultMenuBuilder.removeAddedItems(fPopup);
        }

        @Override
        public Component getLastItem()
        {
            return DefaultMenuBuilder.getLastItem(fPopup);
        }
    }
}
