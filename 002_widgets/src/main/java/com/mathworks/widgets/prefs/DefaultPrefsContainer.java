/*
 * Builds the right-hand side of a preferences view: a bold title bar and an optional description
 * above a scroll pane that holds the editor of the selected node. display swaps in the editor, or
 * a link to turn the node on if it is switched off, and records the node in fSelectedNode. A
 * listener on the model redraws the selected node when it is turned on or off. dispose must be
 * called to remove that listener from the model.
 */
package com.mathworks.widgets.prefs;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.Semaphore;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class DefaultPrefsContainer
    implements PrefsContainer
{
    /**
     * Supplies the pattern for the link text shown for a node that is switched off.
     */
    private final static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.prefs.resources.RES_Prefs");

    private final MJPanel fPanel;
    private final MJPanel fContentPanel;
    private final MJLabel fTitleLabel;
    private final MJPanel fTitleBox;
    private final MJMultilineLabel fDescriptionLabel;
    private final Dimension fMinimumSize;
    private final Dimension fMaximumSize;
    private final PrefsModel fModel;
    private final String fTitleSuffix;

    /**
     * One permit, taken with tryAcquire in display, so a display call made while another is still
     * rebuilding the panel is dropped instead of waiting.
     */
    private final Semaphore fChangeLock = new Semaphore(1);

    /**
     * The node whose editor is on screen; display skips a node equal to it, and only display sets
     * it.
     */
    private PrefsNode fSelectedNode;

    private final PrefsModelListener fModelListener;

    public DefaultPrefsContainer(final PrefsModel model_,
                                 final Dimension minimumSize_,
                                 final Dimension maximumSize_,
                                 final String titleSuffix_)
    {
        fPanel = new MJPanel();
        // Copies are kept, so later changes the caller makes to its Dimension objects do not reach
        // this container.
        fMinimumSize = (Dimension) minimumSize_.clone();
        fMaximumSize = (Dimension) maximumSize_.clone();
        // A null suffix becomes empty, so the title never shows the text null.
        fTitleSuffix = titleSuffix_ == null ? "" : titleSuffix_;
        fModel = model_;

        fContentPanel = new MJPanel(new BorderLayout());
        fPanel.add(fContentPanel, BorderLayout.CENTER);
        fTitleLabel = new MJLabel(" ");
        fTitleLabel.setFont(fTitleLabel.getFont().deriveFont(Font.BOLD));
        fDescriptionLabel = new MJMultilineLabel(" ", true);
        fDescriptionLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        fTitleBox = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        fTitleBox.add(fTitleLabel);

        fTitleBox.setOpaque(true);

        fTitleBox.setBackground(ColorUtils.getDarkenedHeadingBackground(fTitleBox));
        fTitleBox.setForeground(ColorUtils.getDarkenedHeadingForeground(fTitleBox));

        //
        // Add the title label.
        //
        final MJPanel headingBox = new MJPanel(new BorderLayout(0, 0));
        headingBox.add(fTitleBox, BorderLayout.NORTH);
        headingBox.add(fDescriptionLabel, BorderLayout.CENTER);

        //
        // Set up the layout and borders.
        //
        fPanel.setLayout(new BorderLayout(5, 10));
        fPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
        final MJScrollPane scrollPane = new MJScrollPane(fContentPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        fPanel.add(scrollPane, BorderLayout.CENTER);
        fPanel.add(headingBox, BorderLayout.NORTH);
        // Replaces the border set earlier, so the outer panel ends with no inset.
        fPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Select the first node by default, if it is editable.
        if (model_.getRoot() != null &&
            model_.getRoot().getChildCount() > 0)
        {
            // Only the root's first child is tried; if it is not editable, nothing is shown until
            // display is called. This runs before the model listener is registered.
            final PrefsNode node =
                (PrefsNode) model_.getRoot().getChildren().iterator().next();
            if (node.isEditable()) {
                display(node);
            }
        }

        // Listen for nodes turning on and off so we can keep the content and
        // title panels up to date.
        fModelListener = new PrefsModelListener()
        {
            @Override
            public void nodeTurnedOn(final PrefsModelEvent event_)
            {
                update(event_.getNode());
            }

            @Override
            public void nodeTurnedOff(final PrefsModelEvent event_)
            {
                update(event_.getNode());
            }

            private void update(final PrefsNode node_)
            {
                // Compares by identity; changes to any node other than the one on screen are
                // ignored.
                if (node_ == fSelectedNode) {
                    // Cleared so that display rebuilds the panel of the node on screen.
                    fSelectedNode = null;
                    display(node_);
                    fPanel.invalidate();
                    fPanel.repaint();
                }
            }
        };
        model_.addPrefsModelListener(fModelListener);
    }

    @Override
    public void dispose()
    {
        fModel.removePrefsModelListener(fModelListener);
    }

    @Override
    public Dimension getClientSize()
    {
        return fContentPanel.getSize();
    }

    @Override
    public JComponent getComponent()
    {
        return fPanel;
    }

    @Override
    public void display(final PrefsNode argNode)
    {
        // Off the event thread, the call is re-posted to run later on it, so all panel changes
        // happen on one thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    display(argNode);
                }
            });
        } else if (fChangeLock.tryAcquire()) {
            try {
                // Showing the same node again, or a node that is not editable, leaves the panel as
                // it is.
                if (argNode != fSelectedNode && argNode.isEditable()) {
                    fContentPanel.removeAll();
                    JComponent editorComponent = null;

                    // A switchable node that is off gets a left-aligned link instead of its
                    // editor.
                    if (argNode.canBeToggled() && !argNode.isOn()) {
                        editorComponent = new MJPanel(new FlowLayout(FlowLayout.LEFT));
                        final String toggleText = MessageFormat.format
                            (sRes.getString("toggle.text"), argNode.getName());
                        editorComponent.add(new HyperlinkLabel(toggleText, new ActionListener() {
                            @Override
                            public void actionPerformed(final ActionEvent e)
                            {
                                // fSelectedNode equals argNode at click time because it is set
                                // below. display would skip that node, so this only works after
                                // the model listener has cleared fSelectedNode on the turn-on.
                                fSelectedNode.turnOn();
                                display(fSelectedNode);
                            }
                        }, "toggleLink", toggleText));
                    } else {
                        editorComponent = argNode.getEditorPanel().getComponent(argNode);
                    }

                    fContentPanel.add(editorComponent, BorderLayout.CENTER);
                    fContentPanel.validate();
                    // The content panel takes the editor's preferred size, so the scroll pane
                    // shows scroll bars when the editor is larger than the view.
                    fContentPanel.setPreferredSize(editorComponent.getPreferredSize());
                    fContentPanel.repaint();
                    // With an empty suffix, the title ends in a single space.
                    fTitleLabel.setText(argNode.getLongName() + " " + fTitleSuffix);
                    if (argNode.getDescription() == null) {
                        fDescriptionLabel.setVisible(false);
                    } else {
                        fDescriptionLabel.setText(argNode.getDescription());
                        fDescriptionLabel.setVisible(true);
                    }
                    // Set last, so a rebuild that throws leaves the old node recorded.
                    fSelectedNode = argNode;
                }
            } finally {
                fChangeLock.release();
            }
        }
    }
}
