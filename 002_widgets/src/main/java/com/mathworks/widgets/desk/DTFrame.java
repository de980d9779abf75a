package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJStatusBar;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A top-level window of the desktop, with a status bar at its bottom, which holds the status bar of
 * the client whose menu bar the frame shows. It is one of the desktop's frames from its creation
 * until it is disposed.
 */
public abstract class DTFrame extends MJFrame implements DTContainer {
    /** Where a frame can show the quick access tool bar. */
    static final DTToolBarLocation.Region[] SUPPORTED_QUICK_ACCESS_REGIONS = DTToolBarLocation.Region.values();

    private final Desktop fDesktop;
    private final MJStatusBar fStatusBar = new MJStatusBar();
    /** The client whose menu bar and status bar the frame shows, and that status bar. */
    private DTClient fBarsClient;
    private MJStatusBar fClientStatusBar;

    DTFrame(Desktop desktop, String name) {
        fDesktop = desktop;
        setName(name);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().add(fStatusBar, BorderLayout.SOUTH);
        desktop.addFrame(this);
    }

    @Override
    protected JRootPane createRootPane() {
        DTRootPane rootPane = new DTRootPane();
        rootPane.setOpaque(true);
        return rootPane;
    }

    Desktop getDesktop() {
        return fDesktop;
    }

    void setStatusText(String text) {
        fStatusBar.setText(text);
    }

    /**
     * Shows the client's own menu bar, and its status bar in the frame's, in place of those shown
     * before; null shows none.
     */
    void showClientBars(DTClient client) {
        fBarsClient = client;
        setJMenuBar(client == null ? null : client.getMenuBar());
        if (fClientStatusBar != null) {
            fStatusBar.remove(fClientStatusBar);
        }
        fClientStatusBar = client == null ? null : client.getStatusBar();
        if (fClientStatusBar != null) {
            fStatusBar.add(fClientStatusBar);
        }
        getRootPane().revalidate();
        getRootPane().repaint();
    }

    /** If the frame shows the client's bars: shows them anew, or, with drop, takes them away. */
    void updateClientBars(DTClient client, boolean drop) {
        if (client == fBarsClient) {
            showClientBars(drop ? null : client);
        }
    }

    /** The key stroke runs the action wherever the focus is in this frame. */
    void addRootBinding(KeyStroke keyStroke, Action action) {
        addRootBinding(getRootPane(), keyStroke, action);
    }

    /** The key stroke runs the action wherever the focus is in the root pane's window. */
    static void addRootBinding(JRootPane rootPane, KeyStroke keyStroke, Action action) {
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, action);
        rootPane.getActionMap().put(action, action);
    }

    /** Removes the key stroke's binding if it runs the action. */
    void removeRootBinding(KeyStroke keyStroke, Action action) {
        if (getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(keyStroke) == action) {
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(keyStroke);
            getRootPane().getActionMap().remove(action);
        }
    }

    @Override
    public void dispose() {
        fDesktop.removeFrame(this);
        super.dispose();
    }
}
