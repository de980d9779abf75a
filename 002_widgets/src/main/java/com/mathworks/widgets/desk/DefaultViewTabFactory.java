/*
 * Builds toolstrip tabs and tool sets that expose a desktop group's document view controls. The
 * constructor reads the tool set contents and the tab layout from two bundled XML resources. If a
 * read fails, it logs the exception, and any field not yet assigned stays null. createTab shows
 * the float tool only when the group permits user floating, then combines the shared tab
 * configuration with a tool set built for that group. The tool set binds the group's arrangement,
 * document bar, shrink, alphabetize and window-switching actions to named tools.
 * getFullScreenAction returns a client's own action, or a placeholder that is linked to the client
 * once it opens.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;

import java.awt.Component;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.swing.Action;

public class DefaultViewTabFactory {

    private final Desktop fDesktop;
    private TSToolSetContents fToolSetContents;
    private TSTabConfiguration fTabConfig;

    DefaultViewTabFactory(Desktop desktop) {
        fDesktop = desktop;
        try {
            fToolSetContents = new TSToolSetContents(SimpleDOMUtils.read
                             (DefaultViewTabFactory.class.getResource("resources/DefaultViewToolset.xml")));
            fTabConfig = new TSTabConfiguration(SimpleDOMUtils.read
                             (DefaultViewTabFactory.class.getResource("resources/DefaultViewTab.xml")));
        } catch (IOException ioe) {
            Log.logException(ioe);
        } catch (DataFormatException dfe) {
            Log.logException(dfe);
        }
    }

    /**
     * Rejects an unknown name with IllegalArgumentException, whereas createTab(String) passes the
     * lookup result on as it is.
     */
    public TSToolSet createToolSet(String groupName) {
        final DTGroup group = fDesktop.getGroup(groupName);
        if (group == null)
            throw new IllegalArgumentException("Group " + groupName + " not found");
        return createToolSet(group);
    }

    public ToolstripTab createTab(final String groupName) {
        return createTab(fDesktop.getGroup(groupName));
    }
    /**
    * Action which will toggle full screen for the specified client.  This
    * is bound up with the client's state, so it must be specific to
    * a client.
    */
    public Action getFullScreenAction(final Component c) {
        // Null when the desktop does not yet know a client for this component.
        DTClient dtClient = fDesktop.getDTClient(c);
        if (dtClient != null) {
            return dtClient.getFullScreenAction();
        } else {
            // The client doesn't exist yet
            final ChildAction action = new ChildAction(null);
            // Hook up the action to the client when it does, and refresh the
            // tooltip from the client's action.
            fDesktop.addClientListener(c, new DTClientAdapter() {
                @Override
                public void clientOpened(DTClientEvent e) {
                    // By the time clientOpened fires, the desktop must resolve the component to a
                    // client, or this line throws.
                    action.setParent(fDesktop.getDTClient(c).getFullScreenAction());
                    // Passing "" as the old value makes Swing actually fire the event, because
                    // AbstractAction skips firing only when the old and new values are equal and
                    // non-null; this holds unless the new description is itself "".
                    action.firePropertyChange("ShortDescription", "", action.getValue("ShortDescription"));
                }
            });
            return action;
        }
    }

    ToolstripTab createTab(DTGroup group) {
        // fTabConfig is shared across calls, so this visibility persists; it is reset on every
        // createTab call to match the current group.
        TSTabConfiguration.Tool floatTool = fTabConfig.findTool("tiles", "float", "default_view_toolset");
        if (floatTool != null) {
            floatTool.setVisible(group.permitUserFloat());
        }
        return TSFactory.createTab(fTabConfig, new TSToolSet[] { createToolSet(group) });
    }

    TSToolSetContents getToolSetContents() {
        return fToolSetContents;
    }

    static void disposeTab(ToolstripTab tab) {
        TSFactory.disposeTab(tab);
    }

    private TSToolSet createToolSet(DTGroup group) {
        TSToolSet toolSet = new TSToolSet(fToolSetContents);

        Map<DTToolstripFactory.DocumentArrangement, Action> documentArrangementActions =
            DTToolstripFactory.getDocumentArrangementActions(group);

        for (DTToolstripFactory.DocumentArrangement documentArrangement : DTToolstripFactory.DocumentArrangement.values()) {
            // Tool ids are the enum constant names in lower case. Locale.ENGLISH keeps the result
            // independent of the default locale.
            toolSet.configureAndAdd(documentArrangement.name().toLowerCase(Locale.ENGLISH),
                                    documentArrangementActions.get(documentArrangement));
        }

        // The group's document container owns the actions for the bar position, hiding and
        // shrinking.
        DTDocumentContainer documentContainer = group.getDocumentContainer();
        // Add the document bar actions
        toolSet.configureAndAdd("bar_at_top", documentContainer.getTabsToNorthAction());
        toolSet.configureAndAdd("bar_at_bottom", documentContainer.getTabsToSouthAction());
        toolSet.configureAndAdd("bar_at_right", documentContainer.getTabsToEastAction());
        toolSet.configureAndAdd("bar_at_left", documentContainer.getTabsToWestAction());
        // The hide tool is added only when the group allows hiding the document bar, so the XML
        // can define it without it appearing.
        if (group.permitDocumentBarHide()) {
            toolSet.configureAndAdd("bar_hidden", documentContainer.getHideTabsAction());
        }
        toolSet.configureAndAdd("shrink_tabs", documentContainer.getToggleShrinkTabsToFitAction());
        if (group.getAlphabetizeAction() != null) {
            toolSet.configureAndAdd("alphabetize_bar", group.getAlphabetizeAction());
        }
        // A new WindowAction is created on each call and is bound to the group by name rather than
        // by object.
        toolSet.configureAndAdd("switch_windows",
                                new DTToolstripFactory.WindowAction(fDesktop, group.getName()));
        return toolSet;
    }

}
