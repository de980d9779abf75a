/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.factory;

import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A tool set: its contents with the actions that its tools run, and the decorators that finish the
 * components and drop-down lists made of its tools.
 */
public class TSToolSet {
    /** Where a tool's component shows. */
    public enum ToolLocation {
        TOOLSTRIP,
        QUICK_ACCESS_BAR
    }

    /** Finishes the component made for a tool. */
    public interface ToolDecorator {
        void decorateTool(JComponent component, ToolLocation location);
    }

    /** Finishes the list that a drop-down tool shows, each time it drops down. */
    public interface ListDecorator {
        void decorateList(PopupList list);
    }

    private final TSToolSetContents fContents;
    private final Map<String, Action> fActions = new HashMap<String, Action>();
    private final Map<String, List<ToolDecorator>> fDecorators = new HashMap<String, List<ToolDecorator>>();
    private final Map<String, List<ListDecorator>> fListDecorators = new HashMap<String, List<ListDecorator>>();

    public TSToolSet(TSToolSetContents contents) {
        fContents = contents;
    }

    public TSToolSetContents getContents() {
        return fContents;
    }

    public void addAction(String toolName, Action action) {
        fActions.put(toolName, action);
    }

    /** Gives the action the tool's text, icons and description, then adds it. */
    public void configureAndAdd(String toolName, Action action) {
        TSToolSetContents.Tool tool = fContents.getTool(toolName);
        if (action != null && tool != null) {
            action.putValue(Action.NAME, fContents.getLabel(tool));
            if (tool.getIcon() != null) {
                action.putValue(Action.SMALL_ICON, tool.getIcon());
                action.putValue(Action.LARGE_ICON_KEY, tool.getLargeIcon());
            }
            if (tool.getDescription() != null) {
                action.putValue(Action.SHORT_DESCRIPTION, tool.getDescription());
            }
        }
        addAction(toolName, action);
    }

    public void removeAction(String toolName) {
        fActions.remove(toolName);
    }

    public Action getAction(String toolName) {
        return fActions.get(toolName);
    }

    public void addDecorator(String toolName, ToolDecorator decorator) {
        fDecorators.computeIfAbsent(toolName, k -> new ArrayList<ToolDecorator>()).add(decorator);
    }

    public void addListDecorator(String toolName, ListDecorator decorator) {
        fListDecorators.computeIfAbsent(toolName, k -> new ArrayList<ListDecorator>()).add(decorator);
    }

    /** The component of the tool: a button, a check box or a drop-down, decorated. */
    public JComponent createComponent(final String toolName, ToolLocation location) {
        final TSToolSetContents.Tool tool = fContents.getTool(toolName);
        Action action = getAction(toolName);
        AbstractButton component;
        if (tool.getType() == TSToolSetContents.ToolType.DROP_DOWN) {
            component = new TSDropDownButton(fContents.getLabel(tool), tool.getIcon(), () -> createList(tool));
        } else if (tool.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
            component = new JCheckBox(action);
        } else {
            component = new JButton(action);
        }
        if (action == null) {
            component.setText(fContents.getLabel(tool));
            component.setEnabled(tool.getType() == TSToolSetContents.ToolType.DROP_DOWN);
        }
        component.setName(fContents.getName() + ":" + toolName);
        for (ToolDecorator decorator : fDecorators.getOrDefault(toolName, new ArrayList<ToolDecorator>())) {
            decorator.decorateTool(component, location);
        }
        return component;
    }

    /** The drop-down's list: its tools, those of its groups after a heading, decorated. */
    private PopupList createList(TSToolSetContents.Tool dropDown) {
        DefaultListModel<ListItem> model = new DefaultListModel<ListItem>();
        addItems(model, dropDown);
        PopupList list = new PopupList(model);
        for (ListDecorator decorator : fListDecorators.getOrDefault(dropDown.getName(), new ArrayList<ListDecorator>())) {
            decorator.decorateList(list);
        }
        return list;
    }

    private void addItems(DefaultListModel<ListItem> model, TSToolSetContents.Tool parent) {
        for (final TSToolSetContents.Tool tool : parent.getChildren()) {
            String name = fContents.getName() + ":" + tool.getName();
            switch (tool.getType()) {
                case SEPARATOR:
                    model.addElement(new ListItem(name, null, null, null));
                    break;
                case GROUP:
                    model.addElement(new ListItem(name, fContents.getLabel(tool), null, null));
                    addItems(model, tool);
                    break;
                case DROP_DOWN:
                    model.addElement(new ListItem(name, fContents.getLabel(tool), tool.getIcon(),
                                                  new javax.swing.AbstractAction(fContents.getLabel(tool)) {
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            javax.swing.JPopupMenu popup = new javax.swing.JPopupMenu();
                            popup.add(createList(tool));
                            if (e.getSource() instanceof PopupList && ((PopupList) e.getSource()).isShowing()) {
                                // The list's own popup closes as this one opens, so this one drops
                                // from that popup's invoker, over the list: a click in it then counts.
                                PopupList source = (PopupList) e.getSource();
                                java.awt.Point at = source.getLocationOnScreen();
                                javax.swing.JPopupMenu outer = (javax.swing.JPopupMenu) javax.swing.SwingUtilities
                                        .getAncestorOfClass(javax.swing.JPopupMenu.class, source);
                                java.awt.Component invoker = outer != null && outer.getInvoker() != null
                                        ? outer.getInvoker() : source;
                                if (outer != null) {
                                    outer.setVisible(false);
                                }
                                javax.swing.SwingUtilities.convertPointFromScreen(at, invoker);
                                popup.show(invoker, at.x, at.y);
                            }
                        }
                    }));
                    break;
                default:
                    Action action = getAction(tool.getName());
                    ListItem item = action == null ? new ListItem(name, fContents.getLabel(tool), tool.getIcon(), null)
                                                   : TSFactory.createListItemFromAction(action, tool.getStyle());
                    ListItem named = new ListItem(name, item.getLabel(), item.getIcon(), item.getAction());
                    if (tool.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
                        named.setAttribute(ListItem.HAS_CHECKBOX, true);
                        named.setAttribute(ListItem.CHECKVALUE_STATE,
                                           action != null && Boolean.TRUE.equals(action.getValue(Action.SELECTED_KEY)));
                    }
                    model.addElement(named);
                    break;
            }
        }
    }
}
