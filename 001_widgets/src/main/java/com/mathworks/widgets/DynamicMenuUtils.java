/*
 * Builds Swing menus from pluggable contributors: a Context collects the actions, components and
 * nested sections that each contributor registers, filtered by an optional list of allowed
 * sections, and then renders them into a popup or an existing menu through the small Menu adapter.
 * Rendering walks the section tree from the root sections (those with a null parent), ordered by
 * the supplied comparator, and puts a separator between root groups that produced items. Each
 * section becomes a submenu or is flattened into its parent, depending on its flags and item
 * count. The collected actions can also be bound as keyboard shortcuts on a component, replacing
 * the bindings left by an earlier context.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.Point;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Utility class. Creates popup menu given a list of
 * DynamicMenuContributors, a context, and a set of valid sections.
 */
public class DynamicMenuUtils {

    /**
     * Creates and shows a popup menu. Nothing is shown if the menu is empty.
     * 
     * @param <T> The context element type
     * @param owner The owner of the popup
     * @param position The position to show popup at
     * @param initializer The menu contributors
     * @param context The context
     * @param sorter The DynamicMenuSection sorter
     * @param allowedSections The allowed sections
     */
    public static <T> void showPopupMenu(final JComponent owner,
                                         final Point position,
                                         final List<DynamicMenuContributor<T>> initializer,
                                         final T[] context,
                                         final Comparator<DynamicMenuSection> sorter,
                                         final DynamicMenuSection... allowedSections) {
        // Building and showing are handed to the event dispatch thread, so contributors run there
        // too, and this method may return before the popup appears.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                final PopupMenu menu = new PopupMenu();
                // createMenuContext always constructs a Context, which is why the cast on the next
                // line holds; createMenu exists only on that class, not on the DynamicMenuContext
                // interface.
                final DynamicMenuContext menuContext =
                        DynamicMenuUtils.createMenuContext(initializer, context, sorter, allowedSections);
                ((Context)menuContext).createMenu(menu);
                // An empty popup is never shown: with no contributed item, or only empty sections,
                // the component count stays zero.
                if (menu.getComponent().getComponentCount() > 0) {
                    menu.getComponent().setCleanupUponClose(true);
                    menu.getComponent().show(owner, (int)position.getX(), (int)position.getY());
                }
            }
        });
    }

    /**
     * Creates a popup menu from the given contributors. The returned menu may
     * be empty.
     */
    public static <T> MJPopupMenu createPopupMenu(final List<DynamicMenuContributor<T>> initializer,
                                                  final T[] context,
                                                  final Comparator<DynamicMenuSection> sorter,
                                                  final DynamicMenuSection... allowedSections) {
        // Unlike showPopupMenu, this runs on the caller's thread, so the caller decides whether it
        // is on the event dispatch thread; the returned popup is not shown.
        final PopupMenu menu = new PopupMenu();
        final DynamicMenuContext dctx = DynamicMenuUtils.createMenuContext(initializer, context, sorter, allowedSections);
        ((Context)dctx).createMenu(menu);
        return menu.getComponent();
    }

    /**
     * Updates an existing menu.
     * 
     * @param <T> The context element type
     * @param menuToUpdate The menu to update
     * @param initializer The menu contributors
     * @param context The menu context
     * @param sorter The DynamicMenuSection sorter
     * @param allowedSections The allowed sections
     */
    public static <T> void updateMenu(final MJMenu menuToUpdate,
                                      final List<DynamicMenuContributor<T>> initializer,
                                      final T[] context,
                                      final Comparator<DynamicMenuSection> sorter,
                                      final DynamicMenuSection... allowedSections) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Old items are cleared first so that repeated updates replace the entries rather
                // than append to them; the existing MJMenu is then wrapped so it is filled in
                // place.
                menuToUpdate.removeAll();
                final Menu menu = new RegularMenu(menuToUpdate);
                final DynamicMenuContext dctx =
                        DynamicMenuUtils.createMenuContext(initializer, context, sorter, allowedSections);
                ((Context)dctx).createMenu(menu);
            }
        });
    }

    /**
     * Creates a menu context populated by the given contributors. Never
     * returns null.
     * 
     * @param <T> The context element type
     * @param initializer The menu contributors
     * @param context The menu context
     * @param sorter The DynamicMenuSection sorter
     * @param allowedSections The allowed sections
     * @return The menu context
     */
    public static <T> DynamicMenuContext createMenuContext(final List<DynamicMenuContributor<T>> initializer,
                                                           final T[] context,
                                                           final Comparator<DynamicMenuSection> sorter,
                                                           final DynamicMenuSection... allowedSections) {
        // Contributors are called in list order against one shared Context; items within a section
        // keep that order, while sections themselves are ordered later by the sorter.
        Context<T> menuContext = new Context<T>(context, sorter, allowedSections);
        for (DynamicMenuContributor contributor : initializer) {
            contributor.contribute(menuContext);
        }
        return menuContext;
    }

    /**
     * Updates the given actionMap for the given component using actions
     * contained in previousContext to remove actions from the actionMap, and
     * actions that will be contributed to the new menuContext.
     */
    public static <T> DynamicMenuContext updateActionMap(
            final JComponent component,
            final DynamicMenuContext previousContext,
            final List<DynamicMenuContributor<T>> initializer,
            final T[] context,
            final DynamicMenuSection... allowedSections) {
        // The new context is built on the caller's thread with no sorter, because only
        // getAllActions is needed here and that list follows contribution order, not section
        // order.
        final DynamicMenuContext newContext = createMenuContext(initializer, context, null, allowedSections);
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // The previous context's bindings are removed first, rebuilding each key from that
                // context's own action order, so its actions must still report the same names and
                // accelerators as when they were bound.
                if (previousContext != null) {
                    final Action[] actions = previousContext.getAllActions();
                    for (int i = 0; i < actions.length; i++) {
                        final Action action = actions[i];
                        final KeyStroke keyStroke = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
                        if (keyStroke != null) {
                            // The key combines the action's index in getAllActions with its name;
                            // for example, the third action named Copy gets key 2:Copy, so two
                            // actions sharing a name still get separate entries.
                            final String menuKey = i + ":" + action.getValue(Action.NAME);
                            // This drops whatever binding this component's own InputMap holds for
                            // the keystroke, even one installed by something other than the
                            // previous context.
                            component.getInputMap().remove(keyStroke);
                            component.getActionMap().remove(menuKey);
                        }
                    }
                }
                final Action[] actions = newContext.getAllActions();
                for (int i = 0; i < actions.length; i++) {
                    final Action action = actions[i];
                    final KeyStroke keyStroke = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
                    // Only actions with an accelerator are bound; the others stay menu-only.
                    if (keyStroke != null) {
                        final String menuKey = i + ":" + action.getValue(Action.NAME);
                        component.getInputMap().put(keyStroke, menuKey);
                        component.getActionMap().put(menuKey, action);
                    }
                }
            }
        });
        // Pass the returned context back as previousContext on the next call so its bindings can
        // be undone.
        return newContext;
    }

    /**
     * Adapter over a popup or a regular menu so that the same rendering code can fill either;
     * getCount lets the renderer tell whether a group added anything.
     */
    private static interface Menu {
        void addSeparator();

        void add(Object component);

        JComponent getComponent();

        int getCount();
    }

    /**
     * Wraps an MJMenu, used both for the menu given to updateMenu and for the submenus that
     * sections create.
     */
    private static class RegularMenu implements Menu {
        private final MJMenu fComponent;

        public RegularMenu(MJMenu component) {
            fComponent = component;
        }

        public RegularMenu(String name) {
            fComponent = new MJMenu(name);
        }

        /**
         * Actions are wrapped in a new MJMenuItem and Components are added as they are; any other
         * type throws, and sections never reach here because Context.add expands them first.
         */
        public void add(Object object) {
            if (object instanceof Action) {
                fComponent.add(new MJMenuItem((Action)object));
            } else if (object instanceof Component) {
                fComponent.add((Component)object);
            } else {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Counts menu entries rather than the JMenu's own children, since a JMenu keeps its items
         * in its popup.
         */
        public int getCount() {
            return fComponent.getMenuComponentCount();
        }

        public void addSeparator() {
            fComponent.addSeparator();
        }

        public MJMenu getComponent() {
            return fComponent;
        }
    }

    private static class PopupMenu implements Menu {
        private final MJPopupMenu fComponent;

        public PopupMenu() {
            fComponent = new MJPopupMenu();
        }

        /**
         * JPopupMenu builds its own menu item from an Action; anything other than an Action or a
         * Component throws.
         */
        public void add(Object object) {
            if (object instanceof Action) {
                fComponent.add((Action)object);
            } else if (object instanceof Component) {
                fComponent.add((Component)object);
            } else {
                throw new IllegalArgumentException();
            }
        }

        public int getCount() {
            return fComponent.getComponentCount();
        }

        public void addSeparator() {
            fComponent.addSeparator();
        }

        public MJPopupMenu getComponent() {
            return fComponent;
        }
    }

    /**
     * fActions maps each section to its direct items (actions, components and child sections
     * registered with addSection) in insertion order, and fAllActions records every action added,
     * across all sections, in the same order.
     */
    private static class Context<T> implements DynamicMenuContext<T> {
        private final T[] fContext;
        private final Comparator<DynamicMenuSection> fComparator;
        private final DynamicMenuSection[] fAllowedSections;
        private final Map<DynamicMenuSection, List<Object>> fActions;
        private final List<Action> fAllActions;

        public Context(final T[] context, final Comparator<DynamicMenuSection> sorter,
                       final DynamicMenuSection[] allowedSections) {
            fContext = context;
            fComparator = sorter;
            fAllowedSections = allowedSections;
            fActions = new HashMap<DynamicMenuSection, List<Object>>();
            fAllActions = new LinkedList<Action>();
        }

        /**
         * Single insertion point: a section becomes a key of fActions only when something is added
         * to it, and only keys are seen by getChildrenInOrder.
         */
        private void add(final DynamicMenuSection section, final Object actionOrSubSection) {
            if (!allowed(section)) {
                return;
            }
            List<Object> list = fActions.get(section);
            if (list == null) {
                list = new LinkedList<Object>();
                fActions.put(section, list);
            }
            if (actionOrSubSection instanceof Action) {
                fAllActions.add((Action)actionOrSubSection);
            }
            list.add(actionOrSubSection);
        }

        public void addAction(final DynamicMenuSection section, final Action action) {
            if (!allowed(section)) {
                return;
            }
            add(section, action);
        }

        /**
         * The section is stored as an item of its parent, so its place among the parent's items
         * follows contribution order; a root section is ignored here and appears only once
         * something is added to it, and the parent must itself be allowed because add checks it
         * again.
         */
        public void addSection(final DynamicMenuSection section) {
            if (!allowed(section)) {
                return;
            }
            final DynamicMenuSection parent = section.getParent();
            if (parent == null) {
                return;
            }
            add(parent, section);
        }

        public void addComponent(DynamicMenuSection section, Component component) {
            if (!allowed(section)) {
                return;
            }
            add(section, component);
        }

        /**
         * Enabled state is checked once, at contribution time; an action that is disabled later
         * stays in the menu.
         */
        public void addActionIfEnabled(final DynamicMenuSection section, final Action action) {
            if (!allowed(section) || !action.isEnabled()) {
                return;
            }
            addAction(section, action);
        }

        public T[] getContext() {
            // Returns a copy so callers cannot change the array this context holds; a null context
            // stays null.
            return fContext == null ? null : fContext.clone();
        }

        public Action[] getAllActions() {
            return fAllActions.toArray(new Action[fAllActions.size()]);
        }

        /**
         * A null or empty allowed list admits every section; otherwise membership is tested with
         * equals through Arrays.asList.
         */
        private boolean allowed(final DynamicMenuSection section) {
            return fAllowedSections == null
                   || fAllowedSections.length == 0
                   || Arrays.asList(fAllowedSections).contains(section);
        }

        public void createMenu(Menu menu) {
            createMenu(null, menu);
        }

        /**
         * Each child section of parent, in sorter order, is a group; comparing the item count
         * before and after a group decides the separator, which goes in only if the group added
         * something and another group follows.
         */
        private void createMenu(final DynamicMenuSection parent, final Menu targetMenu) {
            final Iterator<DynamicMenuSection> iterator = getChildrenInOrder(parent).iterator();
            while (iterator.hasNext()) {
                final int numberOfItems = targetMenu.getCount();
                final List<Object> obs = getAllItems(iterator.next());
                for (Object ob : obs) {
                    add(ob, targetMenu);
                }
                if (targetMenu.getCount() > numberOfItems && iterator.hasNext()) {
                    targetMenu.addSeparator();
                }
            }
        }

        /**
         * A section whose getAllItems list is empty is skipped. For example, a section with one
         * action and isSubMenuForced false is flattened, so the action appears directly in
         * targetMenu; with two actions and submenus allowed, a submenu named after the section is
         * built.
         */
        private void add(final Object object, final Menu targetMenu) {
            if (object instanceof DynamicMenuSection) {
                final DynamicMenuSection section = (DynamicMenuSection)object;
                // Sections that disallow submenus have their items flattened into the parent menu.
                final List<Object> allItems = getAllItems(section);
                if (allItems.size() > 0) {
                    // Because && binds tighter than ||, this flattens when submenus are
                    // disallowed, or when there is exactly one item and a submenu is not forced.
                    if (!section.isSubMenuAllowed() || allItems.size() == 1 && !section.isSubMenuForced()) {
                        for (Object ob : allItems) {
                            add(ob, targetMenu);
                        }
                    } else {
                        final Menu subMenu = new RegularMenu(section.getName());
                        // The submenu is filled from the section's direct items in
                        // insertion order, then its child sections.
                        for (Object action : allItems) {
                            add(action, subMenu);
                        }
                        // The submenu is attached only after it is filled, and it can still be
                        // empty if every item was itself an empty section.
                        targetMenu.add(subMenu.getComponent());
                    }
                }
            } else {
                targetMenu.add(object);
            }
        }

        /**
         * Children are matched by reference on getParent, and only among sections that hold
         * contributions; a null fComparator makes Collections.sort use natural ordering.
         */
        private List<DynamicMenuSection> getChildrenInOrder(final DynamicMenuSection parent) {
            final List<DynamicMenuSection> children = new Vector<DynamicMenuSection>();
            for (DynamicMenuSection section : fActions.keySet()) {
                if (section.getParent() == parent) {
                    children.add(section);
                }
            }
            Collections.sort(children, fComparator);
            return children;
        }

        /**
         * Direct items come first in insertion order, then child sections in sorter order; the
         * indexOf check skips children already listed through addSection, so each section appears
         * once.
         */
        private List<Object> getAllItems(final DynamicMenuSection section) {
            final List<Object> allItems = new Vector<Object>();
            final List<Object> efficicientlyStoredActions = fActions.get(section);
            if (efficicientlyStoredActions != null) {
                for (Object action : efficicientlyStoredActions) {
                    allItems.add(action);
                }
            }
            final List<DynamicMenuSection> subSections = getChildrenInOrder(section);
            for (DynamicMenuSection subSection : subSections) {
                if (allItems.indexOf(subSection) < 0) {
                    allItems.add(subSection);
                }
            }
            return allItems;
        }
    }

}
