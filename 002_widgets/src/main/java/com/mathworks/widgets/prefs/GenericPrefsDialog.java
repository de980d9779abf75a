package com.mathworks.widgets.prefs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * <code>GenericPrefsDialog</code> implements a generic frame or dialog that
 * wraps a {@link PrefsNavigator} and uses a {@link PrefsContainer} to
 * display {@link PrefsEditorPanel}s.
 */
public class GenericPrefsDialog
{
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.prefs.resources.RES_Prefs");//NON-NLS: filename

    /**
     * Used as the per-column pixel width for CJK in place of the measured width of "M".
     */
    private static final int MIN_WIDTH_CJK = 11;
    private static final Dimension MIN_COMPONENT_SIZE = new Dimension(530, 500);
    private static final Dimension MAX_COMPONENT_SIZE = new Dimension(678, 740);

    /**
     * Lower bound for the whole window, applied both to the font-derived size and in boundSize.
     */
    private static final Dimension MIN_SIZE = new Dimension(550, 640);
    /**
     * Computed once when the class loads, so later screen changes are not reflected. A 1280x800
     * screen gives 1260x780.
     */
    private static final Dimension MAX_SIZE = new Dimension((int) WindowUtils.getScreenBounds().getWidth() - 20,
                                                            (int) WindowUtils.getScreenBounds().getHeight() - 20);

    private final ResourceBundle fRes;
    private final PrefsNavigator fNavigator;
    private final PrefsContainer fContainer;
    private final PrefsModel fModel;

    private final Window fWindow;

    private static final String OK_COMMAND = "OK";//NON-NLS
    private static final String CANCEL_COMMAND = "Cancel";//NON-NLS
    private static final String APPLY_COMMAND = "Apply";//NON-NLS
    private static final String HELP_COMMAND = "Help";//NON-NLS

    private static final int PANEL_SPACE = 5;

    private static final int MAC_BUTTON_GAP = 18;

    /**
     * <code>Type</code> specifies whether the <code>Window</code> is a frame
     * or dialog.
     */
    public enum Type
    {
        /**
         * Indicates {@link Frame}.
         */
        FRAME,

        /**
         * Indicates {@link Dialog}.
         */
        DIALOG
    }

    /**
     * Creates a <code>GenericPrefsDialog</code> with the specified
     * <code>type</code>, <code>title</code>, and <code>model</code>.
     *
     * @param type a <code>GenericPrefsDialog.Type</code> specifying whether
     * this <code>GenericPrefsDialog</code> is a frame or dialog
     * @param title the title
     * @param model a <code>PrefsModel</code>
     */
    public GenericPrefsDialog(Type type, String title, PrefsModel model)
    {
        // The first three constructors give the container the fixed MIN_COMPONENT_SIZE and
        // MAX_COMPONENT_SIZE. They name it by title unless a containerName is passed.
        this(type,
             title,
             model,
             new PrefsNavigationTree(model).getNavigator(),
             new DefaultPrefsContainer(model, MIN_COMPONENT_SIZE, MAX_COMPONENT_SIZE, title),
             sRes,
             null);
    }

    /**
     * Creates a <code>GenericPrefsDialog</code> with the specified
     * <code>type</code>, <code>title</code>, <code>model</code>, and
     * <code>frame</code>.
     *
     * @param type a <code>GenericPrefsDialog.Type</code> specifying whether
     * this <code>GenericPrefsDialog</code> is a frame or dialog
     * @param title the title
     * @param model a <code>PrefsModel</code>
     * @param frame an <code>MJFrame</code> to set the location of the
     * <code>GenericPrefsDialog</code> relative to
     */
    public GenericPrefsDialog(Type type, String title, PrefsModel model, MJFrame frame)
    {
        this(type,
             title,
             model,
             new PrefsNavigationTree(model).getNavigator(),
             new DefaultPrefsContainer(model, MIN_COMPONENT_SIZE, MAX_COMPONENT_SIZE, title),
             sRes,
             frame);
    }

    /**
     * Creates a <code>GenericPrefsDialog</code> with the specified
     * <code>type</code>, <code>title</code>, <code>containerName</code>, and
     * <code>model</code>.
     *
     * @param type a <code>GenericPrefsDialog.Type</code> specifying whether
     * this <code>GenericPrefsDialog</code> is a frame or dialog
     * @param title the title
     * @param containerName the name of the container
     * @param model a <code>PrefsModel</code>
     */
    public GenericPrefsDialog(Type type, String title, String containerName, PrefsModel model)
    {
        this(type,
             title,
             model,
             new PrefsNavigationTree(model).getNavigator(),
             new DefaultPrefsContainer(model, MIN_COMPONENT_SIZE, MAX_COMPONENT_SIZE, containerName),
             sRes,
             null);
    }

    /**
     * Creates a <code>GenericPrefsDialog</code> with the specified
     * <code>type</code>, <code>title</code>, <code>model</code>,
     * <code>minSize</code>, and <code>maxSize</code>.
     *
     * @param type a <code>GenericPrefsDialog.Type</code> specifying whether
     * this <code>GenericPrefsDialog</code> is a frame or dialog
     * @param title the title
     * @param model a <code>PrefsModel</code>
     * @param minSize the minimum size
     * @param maxSize the maximum size
     */
    public GenericPrefsDialog(Type type, String title, PrefsModel model, Dimension minSize, Dimension maxSize)
    {
        this(type,
             title,
             model,
             new PrefsNavigationTree(model).getNavigator(),
             new DefaultPrefsContainer(model, minSize, maxSize, title),
             sRes,
             null);
    }

    /**
     * Creates a <code>GenericPrefsDialog</code> with the specified
     * <code>type</code>, <code>title</code>, <code>containerName</code>,
     * <code>model</code>, <code>minSize</code>, and <code>maxSize</code>.
     *
     * @param type a <code>GenericPrefsDialog.Type</code> specifying whether
     * this <code>GenericPrefsDialog</code> is a frame or dialog
     * @param title the title
     * @param containerName the name of the container
     * @param model a <code>PrefsModel</code>
     * @param minSize the minimum size
     * @param maxSize the maximum size
     */
    public GenericPrefsDialog(Type type, String title, String containerName, PrefsModel model, Dimension minSize, Dimension maxSize)
    {
        this(type,
             title,
             model,
             new PrefsNavigationTree(model).getNavigator(),
             new DefaultPrefsContainer(model, minSize, maxSize, containerName),
             sRes,
             null);
    }

    /**
     * Creates a <code>GenericPrefsDialog</code> with the specified
     * <code>type</code>, <code>title</code>, <code>model</code>,
     * <code>navigator</code>, and <code>container</code>.
     *
     * @param type a <code>GenericPrefsDialog.Type</code> specifying whether
     * this <code>GenericPrefsDialog</code> is a frame or dialog
     * @param title the title
     * @param model a <code>PrefsModel</code>
     * @param navigator a <code>PrefsNavigator</code> corresponding to
     * <code>model</code>
     * @param container a <code>PrefsContainer</code> corresponding to
     * <code>navigator</code>
     */
    public GenericPrefsDialog(Type type, String title, PrefsModel model, PrefsNavigator navigator, PrefsContainer container)
    {
        this(type, title, model, navigator, container, sRes, null);
    }

    /**
     * Creates a <code>GenericPrefsDialog</code> with the specified
     * <code>type</code>, <code>title</code>, <code>model</code>,
     * <code>navigator</code>, <code>container</code>, <code>res</code>, and
     * <code>frame</code>.
     *
     * @param type a <code>GenericPrefsDialog.Type</code> specifying whether
     * this <code>GenericPrefsDialog</code> is a frame or dialog
     * @param title the title
     * @param model a <code>PrefsModel</code>
     * @param navigator a <code>PrefsNavigator</code> corresponding to
     * <code>model</code>
     * @param container a <code>PrefsContainer</code> corresponding to
     * <code>navigator</code>
     * @param res a <code>ResourceBundle</code>
     * @param frame an <code>MJFrame</code> to set the location of the
     * <code>GenericPrefsDialog</code> relative to
     */
    public GenericPrefsDialog(Type type, String title, PrefsModel model, PrefsNavigator navigator, PrefsContainer container, ResourceBundle res, MJFrame frame)
    {
        fRes = res;
        fModel = model;
        fNavigator = navigator;
        fContainer = container;

        // fWindow must be assigned before setup, because setup adds listeners to it and sizes it.
        // A null type matches neither branch and is rejected.
        if (type == Type.FRAME) {
            fWindow = new MJFrame();
            setup(((JFrame) fWindow).getContentPane(), frame);
            ((MJFrame) fWindow).setCloseOnEscapeEnabled(true);
            ((MJFrame) fWindow).setTitle(title);
            ((MJFrame) fWindow).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        } else if (type == Type.DIALOG) {
            fWindow = new MJDialog();
            setup(((JDialog) fWindow).getContentPane(), frame);
            ((MJDialog) fWindow).setCloseOnEscapeEnabled(true);
            ((MJDialog) fWindow).setTitle(title);
            ((MJDialog) fWindow).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Return the <code>Window</code> underlying this <code>GenericPrefsDialog</code>.
     *
     * @return the <code>Window</code> underlying this <code>GenericPrefsDialog</code>
     */
    public Window getWindow()
    {
        return fWindow;
    }

    /**
     * Return the <code>PrefsNavigator</code> that this <code>GenericPrefsDialog</code> navigates.
     *
     * @return the <code>PrefsNavigator</code> that this
     * <code>GenericPrefsDialog</code> navigates
     */
    public PrefsNavigator getNavigator()
    {
        return fNavigator;
    }

    /**
     * Returns the <code>PrefsModel</code> that this <code>GenericPrefsDialog</code> displays.
     *
     * @return the <code>PrefsModel</code> that this
     * <code>GenericPrefsDialog</code> displays
     */
    public PrefsModel getModel()
    {
        return fModel;
    }

    /**
     * Returns the <code>PrefsContainer</code> that this <code>GenericPrefsDialog</code> uses.
     *
     * @return the <code>PrefsContainer</code> that this
     * <code>GenericPrefsDialog</code> uses
     */
    public PrefsContainer getContainer()
    {
        return fContainer;
    }

    /**
     * Refresh the navigation tree. This should be called after the model has
     * been modified.
     */
    public void refresh()
    {
        // The navigator builds its display from the model, so later model changes do not show
        // until this is called.
        fNavigator.refresh();
    }

    private void setup(Container container, MJFrame frame)
    {
        final JComponent component = fContainer.getComponent();
        final JComponent navigationComponent = fNavigator.getComponent();

        final MJPanel panel = new MJPanel(new BorderLayout());
        panel.setBorder(Borders.DIALOG_BORDER);
        container.add(panel, BorderLayout.CENTER);

        final MJPanel navPanel = new MJPanel(new BorderLayout());
        // The empty bottom and right margins separate the navigator from the content and from the
        // button bar.
        navPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, PANEL_SPACE, PANEL_SPACE),
                BorderFactory.createEtchedBorder()
        ));
        // BorderLayout sizes the WEST region from its preferred width. Returning the navigator's
        // own preferred size makes the column exactly as wide as the tree. With the horizontal
        // scrollbar disabled, wider content is clipped.
        final MJScrollPane navigationScrollPane = new MJScrollPane(navigationComponent) {
            public Dimension getPreferredSize()
            {
                return navigationComponent.getPreferredSize();
            }
        };
        navigationScrollPane.setBorder(BorderFactory.createEmptyBorder());

        // On Mac the vertical scrollbar appears only when needed.
        if (PlatformInfo.isMacintosh()) {
            navigationScrollPane.setVerticalScrollBarPolicy(MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }

        navigationScrollPane.setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        navigationScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        navPanel.add(navigationScrollPane, BorderLayout.CENTER);
        panel.add(navPanel, BorderLayout.WEST);

        final MJPanel contentPanel = new MJPanel(new BorderLayout(5, 10));
        // The bottom margin matches the navigator's, so both columns end at the same height above
        // the buttons.
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, PANEL_SPACE, 0));
        contentPanel.add(component, BorderLayout.CENTER);
        panel.add(contentPanel, BorderLayout.CENTER);

        final MJButton okButton = new MJButton(fRes.getString("button.ok"));
        // Name and accessible name use the fixed command strings rather than the localized label,
        // so lookups by name work in every locale.
        okButton.setName(OK_COMMAND);
        okButton.getAccessibleContext().setAccessibleName(OK_COMMAND);
        okButton.setActionCommand(OK_COMMAND);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event)
            {
                doOk();
            }
        });

        final MJButton cancelButton = new MJButton(fRes.getString("button.cancel"));
        cancelButton.setName(CANCEL_COMMAND);
        cancelButton.getAccessibleContext().setAccessibleName(CANCEL_COMMAND);
        cancelButton.setActionCommand(CANCEL_COMMAND);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event)
            {
                // This does not cancel edits itself. Disposing the window fires windowClosed,
                // whose listener calls doCancel, so here and in doCancel both dispose calls are
                // reached twice.
                fContainer.dispose();
                fNavigator.dispose();
                fWindow.dispose();
            }
        });

        final MJButton applyButton = new MJButton(fRes.getString("button.apply"));
        applyButton.setName(APPLY_COMMAND);
        applyButton.getAccessibleContext().setAccessibleName(APPLY_COMMAND);
        applyButton.setActionCommand(APPLY_COMMAND);
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event)
            {
                doApply();
            }
        });

        final MJHelpButton helpButton = new MJHelpButton();
        helpButton.setName(HELP_COMMAND);
        helpButton.getAccessibleContext().setAccessibleName(HELP_COMMAND);
        helpButton.setActionCommand(HELP_COMMAND);
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event)
            {
                doHelp();
            }
        });

        // On Mac the Help button goes on the bottom left and the others on the
        // bottom right; elsewhere all buttons are right-aligned.
        JPanel buttonPanel;
        if (PlatformInfo.isMacintosh()) {
            buttonPanel = ButtonBarFactory.buildHelpBar(helpButton, applyButton, cancelButton, okButton);
        } else {
            buttonPanel = ButtonBarFactory.buildRightAlignedBar(okButton, cancelButton, applyButton, helpButton);
        }
        panel.add(buttonPanel, BorderLayout.SOUTH);

        fNavigator.addNavigationListener(new PrefsNavigationListener() {
            public void nodeDisplayed(PrefsNavigationEvent event)
            {
                fContainer.display(event.getNode());
                // Help is enabled only for an editable node whose editor panel supplies a help
                // topic.
                helpButton.setEnabled(event.getNode().isEditable() && event.getNode().getEditorPanel().getHelp() != null);
            }

            public void nodeTurnedOn(PrefsNavigationEvent event)
            {

            }

            public void nodeTurnedOff(PrefsNavigationEvent event)
            {

            }
        });

        // Any dispose of the window, whether by OK, Cancel, Escape or the close box, ends up here,
        // so pending edits are always cancelled on close. After OK has committed, doCancel still
        // runs, resetting editor panels and disposing the container and navigator a second time.
        fWindow.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent event)
            {
                doCancel();
            }
        });

        Font font = UIManager.getFont("Panel.font");//NON-NLS
        // The metrics come from the look-and-feel panel font rather than the window's own font, so
        // sizing follows the UI font setting.
        FontMetrics fontMetrics = fWindow.getFontMetrics(font);

        int rowHeight = PlatformInfo.isMacintosh() ? 37 : 40;
        int columnWidth = PlatformInfo.isMacintosh() ? 75 : 83;
        // The size scales with the UI font: 40 rows (37 on Mac) of font height, and 83 columns (75
        // on Mac) of the width of "M", each at least MIN_SIZE. For example, a font height of 17
        // gives 680 and an "M" width of 9 gives 747; a height of 15 gives 600, which is raised to
        // 640.
        int height = (int) Math.max(fontMetrics.getHeight() * rowHeight, MIN_SIZE.getHeight());
        int width = (int) Math.max(fontMetrics.stringWidth("M") * columnWidth, MIN_SIZE.getWidth());//NON-NLS
        if (LanguageUtils.isCJK()) {
            //According to Font Metric "M" is too long so we use other character for CJK
            width = (int) Math.max(MIN_WIDTH_CJK * columnWidth, MIN_SIZE.getWidth());
        }
        Dimension size = boundSize(new Dimension(width, height));

        // The minimum width leaves room for the whole button bar, both side insets and one
        // scrollbar. The minimum height is half the unclamped height, so 680 gives 340.
        Dimension minimumSize = new Dimension(
                (int) buttonPanel.getPreferredSize().getWidth() + 2 * fWindow.getInsets().left +
                2 * panel.getInsets().left + UIManager.getInt("ScrollBar.width"), height / 2);//NON-NLS

        fWindow.setSize(size);
        // frame is null for most constructors.
        WindowUtils.setChildLocationWithinParent(frame, fWindow);
        ((RootPaneContainer) fWindow).getRootPane().setDefaultButton(okButton);

        fWindow.setMinimumSize(minimumSize);
        // This runs after the size and minimum size are final, so the whole window is kept within
        // the screen.
        WindowUtils.ensureOnScreen(fWindow);
    }

    /**
     * This clamps each side to at most MAX_SIZE and then to at least MIN_SIZE. On a screen smaller
     * than MIN_SIZE plus 20, the minimum wins and the window can extend past the screen.
     */
    protected static Dimension boundSize(Dimension size)
    {
        return new Dimension((int) Math.max(MIN_SIZE.getWidth(), Math.min(size.getWidth(), MAX_SIZE.getWidth())),
                             (int) Math.max(MIN_SIZE.getHeight(), Math.min(size.getHeight(), MAX_SIZE.getHeight())));
    }

    /**
     * Carry out an OK command. This method is called by the default OK
     * action. If a node is dirty, its changes are validated and
     * committed (after which it is clean). Then, each containerized node's
     * {@link PrefsEditorPanel} is reset and the window is disposed.
     */
    public void doOk()
    {
        // The window stays open when validation fails, so the user can correct the rejected
        // values.
        if (doApply()) {
            for (PrefsNode node : fModel.getAllNodesWithComponents()) {
                // Panels are reset only after every dirty node has committed, so each panel starts
                // again from the saved values.
                node.resetEditorPanel();
            }

            fContainer.dispose();
            fNavigator.dispose();
            fWindow.dispose();
        }
    }

    /**
     * Carry out a Cancel command. This method is called when the window is
     * closed. If a node is dirty, its changes are cancelled (after
     * which it is clean). Then, each containerized node's
     * {@link PrefsEditorPanel} is reset.
     */
    public void doCancel()
    {
        // Dirty nodes are cancelled first, so the panels are reset against the reverted values.
        for (PrefsNode node : fModel.getDirtyNodes()) {
            node.cancelChanges();
        }

        for (PrefsNode node : fModel.getAllNodesWithComponents()) {
            node.resetEditorPanel();
        }

        fContainer.dispose();
        fNavigator.dispose();
    }

    /**
     * Carry out an Apply command. This method is called by the default Apply
     * action. If no node is dirty, this method returns true.
     * Otherwise, each dirty node's changes are validated. If no node fails
     * validation, each dirty node commits its changes.
     *
     * @return
     *  true if validation (if performed) succeeds; 
     *  false otherwise
     */
    public boolean doApply()
    {
        // All dirty nodes are validated before any is committed, so one failure leaves every node
        // uncommitted. With no dirty nodes, both loops are skipped and this returns true.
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

    /**
     * Carry out a Help command. This method is called by the default Help
     * action. If the selected node contains an {@link PrefsEditorPanel} with
     * a help topic, that help topic is shown.
     *
     * @see PrefsNavigator#getSelectedNode
     * @see PrefsEditorPanel#getHelp
     * @see PrefsEditorPanel#doHelp
     */
    public void doHelp()
    {
        PrefsNode selectedNode = fNavigator.getSelectedNode();

        // A null selection or a panel without a help topic is silently ignored.
        if ((selectedNode != null) && (selectedNode.getEditorPanel().getHelp() != null)) {
            selectedNode.getEditorPanel().doHelp();
        }
    }

    /**
     * Show the <code>GenericPrefsDialog</code> with a specified child
     * showing. The child specified by <code>argNodeName</code> is shown
     * first, then the <code>GenericPrefsDialog</code> is made visible. This
     * assumes that the delimiter for the <code>String</code> passed in is the
     * <code>/</code> character. For more flexibility, see:
     * @see PrefsUtils#findByDelimitedPath
     *
     * @param argNodeName the <code>/</code>-delimited path of the node to show
     */
    public void show(final String argNodeName)
    {
        // The node lookup and selection run on the event dispatch thread and take effect before
        // the window becomes visible. If the path matches no node, the window still opens on
        // whatever is already displayed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                PrefsNode node = PrefsUtils.findByDelimitedPath(fModel, argNodeName, "/");
                if (node != null) {
                    fNavigator.show(node);
                    fContainer.display(node);
                }
                GenericPrefsDialog.this.show();
            }
        });
    }

    /**
     * Make the <code>GenericPrefsDialog</code> visible.
     */
    public void show()
    {
        // Visibility is always changed on the event dispatch thread, whichever thread calls this.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run()
            {
                fWindow.setVisible(true);
            }
        });
    }

    /**
     * Determines whether the <code>GenericPrefsDialog</code> is visible.
     *
     * @return <code>true</code> if the <code>GenericPrefsDialog</code> is
     * visible; <code>false</code> otherwise
     */
    public boolean isVisible()
    {
        return fWindow.isVisible();
    }
}
