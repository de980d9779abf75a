/* Stand-in for the host's toolstrip library: only the members this program calls. */
package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;

import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

/** Makes the toolstrip's tabs and list items. */
public final class TSFactory {
    private TSFactory() {
    }

    /** The tab: a panel for each section, titled, holding the components of its visible tools. */
    public static ToolstripTab createTab(TSTabConfiguration configuration, TSToolSet[] toolSets) {
        ToolstripTab tab = new ToolstripTab(configuration.getName(), configuration.getTitle());
        for (TSTabConfiguration.Section section : configuration.getSections()) {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            panel.setName(section.getName());
            panel.setBorder(BorderFactory.createTitledBorder(section.getTitle()));
            for (TSTabConfiguration.Tool tool : section.getTools()) {
                for (TSToolSet toolSet : toolSets) {
                    if (tool.isVisible() && toolSet.getContents().getName().equals(tool.getToolSetName())
                            && toolSet.getContents().getTool(tool.getName()) != null) {
                        panel.add(toolSet.createComponent(tool.getName(), TSToolSet.ToolLocation.TOOLSTRIP));
                    }
                }
            }
            tab.add(panel);
        }
        return tab;
    }

    /** Lets go of the tab's actions and listeners. */
    public static void disposeTab(ToolstripTab tab) {
        MJUtilities.dispose(tab);
        tab.removeAll();
    }

    /** An item that runs the action, with its text, and its icon unless the style is TEXT_ONLY. */
    public static ListItem createListItemFromAction(Action action, ListStyle style) {
        Object name = action.getValue("ComponentName");
        return new ListItem(name != null ? name.toString() : (String) action.getValue(Action.NAME),
                            (String) action.getValue(Action.NAME),
                            style == ListStyle.TEXT_ONLY ? null : (Icon) action.getValue(Action.SMALL_ICON), action);
    }
}
