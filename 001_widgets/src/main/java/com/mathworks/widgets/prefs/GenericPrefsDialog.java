package com.mathworks.widgets.prefs;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A modeless dialog for displaying a preferences tree and the
 * associated preferences editor.
 */
public class GenericPrefsDialog extends MJFrame {
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.prefs.resources.RES_Prefs");

    private static final Dimension sMinComponentSize = new Dimension(530, 500);
    private static final Dimension sMaxComponentSize = new Dimension(678, 640);

    private static final Dimension sMinSize = new Dimension(550, 480);

    /**
     * Fixed at class load from the screen bounds then, 20 pixels short of the screen in each
     * direction.
     */
    private static final Dimension sMaxSize = new Dimension((int)MJUtilities.getScreenBounds().getWidth()-20,
            (int)MJUtilities.getScreenBounds().getHeight()-20);

    private final ResourceBundle fRes;
    private final PrefsNavigator fNavigator;
    private final PrefsContainer fContainer;
    private final PrefsModel fModel;

    private static final String OK_COMMAND = "OK";
    private static final String CANCEL_COMMAND = "Cancel";
    private static final String APPLY_COMMAND = "Apply";
    private static final String HELP_COMMAND = "Help";

    private static final int PANEL_SPACE = 5;
    private static final int MAC_BUTTON_GAP = 18;

    /**
     * Constructs a new <code>GenericPrefsDialog</code>.  Use this constructor when
     * the default border layout component is being used.
     *
     * @param title      the title for the dialog and the only panel
     * @param model      the model used by the preferences tree
     */
    public GenericPrefsDialog(String title,
                              PrefsModel model) {

        // The setup call at the end of each constructor relies on every field being assigned
        // before it.
        fRes = sRes;
        fModel = model;
        fNavigator = new PrefsNavigationTree(fModel).getNavigator();
        fContainer = new DefaultPrefsContainer(fModel,
                sMinComponentSize, sMaxComponentSize, title);
        setTitle(title);
        setup();
    }// end Constructor

    /**
     * Constructs a new <code>GenericPrefsDialog</code>.  Use this constructor when
     * the default border layout component is being used.
     *
     * @param dialogTitle   the title for the dialog
     * @param panelTitle    the title of the only panel
     * @param model         the model used by the preferences tree
     */
    public GenericPrefsDialog(String dialogTitle,
                              String panelTitle,
                              PrefsModel model) {

        fRes = sRes;
        fModel = model;
        fNavigator = new PrefsNavigationTree(fModel).getNavigator();
        fContainer = new DefaultPrefsContainer(fModel,
                sMinComponentSize, sMaxComponentSize, panelTitle);
        setTitle(dialogTitle);
        setup();

    }// end Constructor

    /**
     * Constructs a new <code>GenericPrefsDialog</code>.  Use this constructor when
     * the default border layout component is being used.
     *
     * @param title           the title for the dialog and the only panel
     * @param model           the model used by the preferences tree
     * @param minimumSize          the minimum size of the container
     * @param maximumSize          the maximum size of the container
     */
    public GenericPrefsDialog(String title,
                              PrefsModel model,
                              Dimension minimumSize,
                              Dimension maximumSize) {


        fRes = sRes;
        fModel = model;
        fNavigator = new PrefsNavigationTree(fModel).getNavigator();
        fContainer = new DefaultPrefsContainer(fModel,
                minimumSize, maximumSize, title);
        setTitle(title);
        setup();

    }

    /**
     * Constructs a new <code>GenericPrefsDialog</code>.  Use this constructor when
     * the default border layout component is being used.
     *
     * @param dialogTitle     the title for the dialog
     * @param panelTitle      the title of the only panel
     * @param model           the model used by the preferences tree
     * @param minimumSize          the minimum size of the container
     * @param maximumSize          the maximum size of the container
     */
    public GenericPrefsDialog(String dialogTitle,
                              String panelTitle,
                              PrefsModel model,
                              Dimension minimumSize,
                              Dimension maximumSize) {

        fRes = sRes;
        fModel = model;
        fNavigator = new PrefsNavigationTree(fModel).getNavigator();
        fContainer = new DefaultPrefsContainer(fModel,
                minimumSize, maximumSize, panelTitle);
        setTitle(dialogTitle);
        setup();
    }// end Constructor

    /**
     * Constructs a new <code>GenericPrefsDialog</code>.
     *
     * @param title        the title for the dialog
     * @param model        the model used by the preferences tree
     * @param navigator    the navigation component for the model
     * @param container    <code>PrefsEditorPanel</code> container
     */
    public GenericPrefsDialog(String title,
                              PrefsModel model,
                              PrefsNavigator navigator,
                              PrefsContainer container) {

        fRes = sRes;
        fModel = model;
        fNavigator = navigator;
        fContainer = container;

        setTitle(title);
        setup();
    }// end Constructor

    /**
     * Constructs a new <code>GenericPrefsDialog</code>.
     *
     * @param title        the title for the dialog
     * @param model        the model used by the preferences tree
     * @param navigator    the navigation component for the model
     * @param container    <code>PrefsEditorPanel</code> container
     * @param resources    resources for the dialog buttons
     */
    public GenericPrefsDialog(String title,
                              PrefsModel model,
                              PrefsNavigator navigator,
                              PrefsContainer container,
                              ResourceBundle resources) {

        fRes = resources;
        fModel = model;
        fNavigator = navigator;
        fContainer = container;

        setTitle(title);
        setup();
    }// end Constructor


    public PrefsNavigator getNavigator() {
        return fNavigator;
    }

    public PrefsModel getModel() {
        return fModel;
    }

    public PrefsContainer getContainer() {
        return fContainer;
    }

    public void refresh() {
        fNavigator.refresh();
    }

    /**
     * fRes must contain button.ok, button.cancel, button.apply and button.help.
     * ResourceBundle.getString throws for a missing key, so construction would fail.
     */
    private void setup() {
        final JComponent container = fContainer.getComponent();

        final JComponent navigatorComponent = fNavigator.getComponent();

        // add the navigator to the side
        final MJPanel navPanel = new MJPanel(new BorderLayout());
        navPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(PANEL_SPACE, PANEL_SPACE, PANEL_SPACE, PANEL_SPACE),
                BorderFactory.createEtchedBorder()));
        final MJScrollPane navScrollPane = new MJScrollPane(navigatorComponent);
        navScrollPane.setBorder(BorderFactory.createEmptyBorder());
        if (PlatformInfo.isMacintosh()) {
            navScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
        // Navigator labels wider than the panel are clipped, not scrolled.
        navScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        navScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        navPanel.add(navScrollPane, BorderLayout.CENTER);
        getContentPane().add(navPanel, BorderLayout.WEST);

        // add the container for each prefs panel to the center
        final MJPanel containerPanel = new MJPanel(new BorderLayout(5, 10));
        containerPanel.setBorder(BorderFactory.createEmptyBorder(PANEL_SPACE, 0, PANEL_SPACE, PANEL_SPACE));
        containerPanel.add(container, BorderLayout.CENTER);
        getContentPane().add(containerPanel, BorderLayout.CENTER);

        // create and add the buttons for the dialog
        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        final MJButton okButton = new MJButton(fRes.getString("button.ok"));
        okButton.setName(OK_COMMAND);
        okButton.setActionCommand(OK_COMMAND);
        okButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        doOk();
                    }
                }
        );

        final MJButton cancelButton = new MJButton(fRes.getString("button.cancel"));
        cancelButton.setName(CANCEL_COMMAND);
        cancelButton.setActionCommand(CANCEL_COMMAND);
        cancelButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // dispose also fires windowClosed, which calls doCancel again, so doCancel
                        // must tolerate running twice.
                        doCancel();
                        setVisible(false);
                        dispose();
                    }
                }
        );

        final MJButton applyButton = new MJButton(fRes.getString("button.apply"));
        applyButton.setName(APPLY_COMMAND);
        applyButton.setActionCommand(APPLY_COMMAND);
        applyButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        doApply();
                    }
                }
        );

        final MJButton helpButton = new MJButton(fRes.getString("button.help"));
        helpButton.setName(HELP_COMMAND);
        helpButton.setActionCommand(HELP_COMMAND);
        helpButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        doHelp();
                    }
                }
        );

        // if a PC, do buttons in this order, if Mac then the other order
        if (PlatformInfo.isMacintosh()) {
            // The Mac order puts OK at the right end, followed by an 18-pixel trailing gap.
            buttonPanel.add(helpButton);
            buttonPanel.add(applyButton);
            buttonPanel.add(cancelButton);
            buttonPanel.add(okButton);
            buttonPanel.add(Box.createRigidArea(new Dimension(MAC_BUTTON_GAP, 1)));
        } else {
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
            buttonPanel.add(applyButton);
            buttonPanel.add(helpButton);
        }
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // ensure that OK is the default button
        getRootPane().setDefaultButton(okButton);

        // add a navigation listener so we can change out
        // preference editor panels and help
        fNavigator.addNavigationListener(new PrefsNavigationListener() {
            public void nodeDisplayed(PrefsNavigationEvent e) {
                fContainer.display(e.getNode());

                // Help is enabled only for editable nodes whose panel has help. The short-circuit
                // means getEditorPanel is not consulted for nodes that are not editable.
                helpButton.setEnabled(e.getNode().isEditable() && e.getNode().getEditorPanel().getHelp() != null);
            }

            public void nodeTurnedOn(PrefsNavigationEvent e) {
            }

            public void nodeTurnedOff(PrefsNavigationEvent e) {
            }
        });

        // add a window listener so pending changes are cancelled
        // when the window is closed
        addWindowListener(new WindowAdapter() {
            // Closing the window discards pending edits, the same as pressing Cancel.
            public void windowClosing(WindowEvent e) {
                doCancel();
                dispose();
            }

            // This runs after every dispose, including the one in doOk. By then doApply has
            // already committed the changes, so this cancel must leave committed values alone.
            public void windowClosed(WindowEvent e) {
                doCancel();
            }

        });

        // set the size and location of the dialog
        FontMetrics fm = getFontMetrics(UIManager.getFont("Panel.font"));
        // The default size is measured in text lines and "M" widths. For example, a 15-pixel line
        // height gives 15 * 40 = 600 high, and a 10-pixel "M" gives 10 * 80 = 800 wide, both then
        // clamped by boundSize.
        int heightLines = PlatformInfo.isMacintosh() ? 37 : 40;
        int widthChars = PlatformInfo.isMacintosh() ? 72 : 80;
        int height = (int) Math.max(fm.getHeight() * heightLines, sMinSize.getHeight());
        int width = (int) Math.max(fm.stringWidth("M") * widthChars, sMinSize.getWidth());
        final Dimension boundedSize = boundSize(new Dimension(width, height));
        final Rectangle bnds = MJUtilities.getScreenBounds();
        // Centered horizontally, with one third of the spare height above the window. On a
        // 1920x1080 screen an 800x600 window lands at (560, 160). The max with 0 keeps it on
        // screen when it is larger than the screen.
        bnds.x = Math.max(0, (bnds.width - boundedSize.width) / 2);
        bnds.y = Math.max(0, (bnds.height - boundedSize.height) / 3);
        setLocation(new Point(bnds.x, bnds.y));
        setCloseOnEscapeEnabled(true);

        //ensure that OK is the defaut button
        getRootPane().setDefaultButton(okButton);
        // pack lays out the children first; setSize then replaces the packed size with the bounded
        // size.
        pack();
        setSize(boundedSize);

    }//end setup

    /**
     * Bound's the size of this container to the max and min supported size
     *
     * @param startingSize the requested size
     * @return the requested size clamped to the supported range
     */
    protected static Dimension boundSize(Dimension startingSize) {
        // The minimum is applied last, so it wins when the screen-derived maximum is smaller. With
        // a 1024x768 screen the maximum is 1004x748, so 1200x900 becomes 1004x748 and 400x300
        // becomes 550x480.
        return new Dimension(
                (int) Math.max(sMinSize.getWidth(),
                        Math.min(startingSize.getWidth(), sMaxSize.getWidth())),
                (int) Math.max(sMinSize.getHeight(),
                        Math.min(startingSize.getHeight(), sMaxSize.getHeight())));
    }// end boundSize

    /**
     * If all the changes can be applied, the editor panels of all nodes are
     * reset and the preferences dialog is closed, otherwise the dialog remains open.
     *
     * @see PrefsNode#resetEditorPanel()
     */
    public void doOk() {
        // When validation fails, the dialog stays open and nothing is committed or reset.
        if (doApply()) {
            for (PrefsNode node : fModel.getAllNodesWithComponents()) {
                node.resetEditorPanel();
            }
            setVisible(false);
            dispose();
        }
    }

    /**
     * Cancels any changes made in the dirty nodes and resets all of the
     * editor panels.
     *
     * @see PrefsModel#getAllNodesWithComponents()
     * @see PrefsNode#cancelChanges()
     * @see PrefsNode#resetEditorPanel()
     */
    public void doCancel() {
        // Dirty nodes revert first; then every node with a built panel is reset, including nodes
        // that were never edited.
        for (PrefsNode node : fModel.getDirtyNodes()) {
            node.cancelChanges();
        }
        for (PrefsNode node : fModel.getAllNodesWithComponents()) {
            node.resetEditorPanel();
        }
    }

    /**
     * Validates the changes of all dirty nodes and, if all of them are valid,
     * commits them.
     *
     * @return false if any node failed validation, true otherwise
     * @see PrefsNode#validateChanges()
     * @see PrefsNode#commitChanges()
     */
    public boolean doApply() {
        // Every dirty node is validated before any is committed, so one invalid node leaves all
        // changes uncommitted. With no dirty nodes this returns true.
        for (PrefsNode node : fModel.getDirtyNodes()) {
            if (!node.validateChanges()) {
                return false;
            }
        }
        for (PrefsNode node : fModel.getDirtyNodes()) {
            node.commitChanges();
        }
        return true;
    }

    public void doHelp() {
        PrefsNode node = fNavigator.getSelectedNode();
        // Nothing happens when no node is selected or the selected panel has no help.
        if (node != null && node.getEditorPanel().getHelp() != null) {
            node.getEditorPanel().doHelp();
        }
    }

    public void showDialog() {
        if (SwingUtilities.isEventDispatchThread()) {
            show();
        } else {
            // Off the event dispatch thread the show is queued, so this returns before the dialog
            // is visible.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    show();
                }
            });
        }
    }
}
