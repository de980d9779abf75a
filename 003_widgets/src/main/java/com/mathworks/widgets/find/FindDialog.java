package com.mathworks.widgets.find;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Provides a singleton dialog that offers find, and optionally replace, for
 * registered Find clients. The dialog is owned by the window of the client
 * that invoked it and is rebuilt when that window changes.
 */
public final class FindDialog
{
    /** Resource bundle for Find text. */
    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.find.resources.RES_FindDialog");

    /** Unique identifier that may be used for testing. (accessibility name) */
    public static final String LOOKIN_COMBOBOX_NAME = "Look In Field";

    /** Unique identifier that may be used for testing. (accessibility name) */
    public static final String FIND_COMBOBOX_NAME = "Find Field";

    /** Unique identifier that may be used for testing. (accessibility name) */
    public static final String FIND_NEXT_BUTTON_NAME = "Find Button";

    /** Unique identifier that may be used for testing. (accessibility name) */
    public static final String FIND_PREVIOUS_BUTTON_NAME = "Find Back Button";

    /** Unique identifier that may be used for testing. (accessibility name) */
    public static final String REPLACE_BUTTON_NAME = "Replace Button";

    /** Unique identifier that may be used for testing. (accessibility name) */
    public static final String REPLACE_ALL_BUTTON_NAME = "ReplaceAll Button";

    /** Unique identifier that may be used for testing. (accessibility name) */
    public static final String CLOSE_BUTTON_NAME = "Close Button";

    /** Unique identifier that may be used for testing. (accessibility name) */
    public static final String REPLACE_COMBOBOX_NAME = "Replace Field";

    /** Flag to signify matching opportunities for exact case only */
    public static final int MATCH_CASE = 0x0001;

    /** Flag to signify that searching should restart to the top. */
    public static final int WRAP_AROUND = 0x0002;

    /** Flag to signify that a searched-for word must be bounded by whitespace. */
    public static final int WHOLE_WORD = 0x0004;

    /** Flag to signify searching in a reverse direction from that normally implemented. */
    public static final int REVERSE = 0x0008;
    
    /** Flag signifying a show for Find+Replace. */
    public static final int FIND_REPLACE = 1;
    
    /** Flag signifying a show for Find only. */
    public static final int FIND = 2;
    
    /** Maximum number of search and replace history items. */
    public static final int HISTORY_LIMIT = 20;

    /** The singleton. */
    private static FindDialog sInstance;
    
    /** Whether the dialog is being attached to a client. */
    private static boolean sReparenting = false;
    
    /** The find panel inside the frame. */
    private FindPanel fPanel;
    
    /** The frame that contains the find panel. */
    private MJDialog fDialog;

    /** Last known location of the dialog. */
    private Point fDefaultLocation;

    /** Indicates whether property changes should be acknowledged. */
    private boolean fSuppressPropertyChangeReaction;

    /** Provides a means of interacting accurately with the client. */
    private final FindParentListener fParentListener = new FindParentListener() {
        public void focusGained(FindClientInterface client) {}
        public void docked(FindClientInterface client) {
            // Docking and undocking move the client to another window. Deferring lets the move
            // finish before attachToClient reads the client's window and decides whether to
            // rebuild.
            attachToClientLater(client);          
        }
        public void undocked(FindClientInterface client) {
            attachToClientLater(client);
        }
        public void closing(FindClientInterface client) {
            close();
        }
        public void setSearchString(String s) {
            fPanel.setSearchText(s);
        }
        public Window getWindow() {
            return fDialog;
        }
    };

    private final PropertyChangeListener fPanelListener = new PropertyChangeListener() {
        // These properties change the title and the controls shown, so the dialog must be retitled
        // and repacked.
        private final List<String> iHeavyProperties = Arrays.asList(new String[]{"look-in", "replace-allowed"});
        public void propertyChange(PropertyChangeEvent e) {
            if (fSuppressPropertyChangeReaction) return;
            if (iHeavyProperties.contains(e.getPropertyName())) {
                prepareForInput();
            } else if (e.getPropertyName().equals("default-button")) {
                fDialog.getRootPane().setDefaultButton(fPanel.getDefaultButton());
            } else if (e.getPropertyName().equals("client")) {
                // A new client may sit in another window, so this can rebuild the whole dialog.
                attachToClient((FindClientInterface)e.getOldValue(),
                               (FindClientInterface)e.getNewValue());
            }
        }
    };

    /** Provides a means of interacting accurately with the frame. */
    private final WindowListener fWindowListener = new WindowAdapter() {
       @Override public void windowClosing(WindowEvent e) {
            close();
        }
    };

    /**
     * Constructs an instance. Not directly doable.
     */
    private FindDialog()
    {}

    /**
     * Provides the singleton.
     */
    static FindDialog getInstance()
    {
        // The singleton is created without locking. It stays single only because it is always
        // reached from the event dispatch thread.
        assert SwingUtilities.isEventDispatchThread();
        if (sInstance == null) {
            sInstance = new FindDialog();
        }
        return sInstance;
    }

    /**
     * Appears on the screen and offers both find and replace, depending on whether
     * the client supports it. The look-in field will reflect the registered lookins for
     * the client. The optionally provided string to find will override user preferences.
     * Likewise, the optionally provided find options will override user preferences.
     * @param fci client that initiates the invoking action, permitting a Find
     * @param text the string to find when the Find Next button is clicked
     * @param options 0 or more of - MATCH_CASE - REVERSE - WRAP_AROUND - WHOLE_WORD
     */
    public static FindDialog invoke(final FindClientInterface fci, final String text, final int options)
    {
        if (fci == null) {
            throw new IllegalArgumentException("'client' cannot be null");
        }
        FindDialog instance = getInstance();
        // Attach first: on the first call this creates fPanel and fDialog, which every panel call
        // below needs. getClient returns null while there is no panel yet.
        instance.attachToClient(instance.getClient(), fci);
        FindPanel panel = instance.getPanel();
        panel.setSearchHistory(FindPrefs.getSearchHistory());
        panel.setReplaceHistory(FindPrefs.getReplaceHistory());
        // Null or empty text falls back to the first entry of the saved search history.
        panel.setSearchText(text != null && text.length() != 0 ?
                                text : (String)FindPrefs.getSearchHistory().get(0));
        // Zero means "use the saved options", so a caller cannot ask for no options at all. Flags
        // combine by OR: MATCH_CASE | WHOLE_WORD is 0x0005.
        panel.setOptions(0 == options ? FindPrefs.getOptions() : options);
        final Component invoker = fci.getInvoker();
        // The client is brought forward only when its invoker is inside a window that does not
        // have focus.
        if (invoker != null
                && SwingUtilities.windowForComponent(invoker) != null
                && !SwingUtilities.windowForComponent(invoker).isFocused()) {
            fci.bringForward();
        }
        // While the look-in is set, the property change it fires is ignored, because
        // prepareForInput runs right after anyway and would otherwise run twice.
        instance.fSuppressPropertyChangeReaction = true;
        panel.setLookIn(fci);
        instance.fSuppressPropertyChangeReaction = false;
        instance.prepareForInput();
        instance.show();
        panel.notifyInvokeOrRun();
        return instance;
    }
    
    /** 
     * Adjusts the window and view controls for input.
     */
    private void prepareForInput()
    {
        // The replace controls change the dialog's size, so the title must be set and the dialog
        // repacked whenever replace permission changes.
        fDialog.setTitle(BUNDLE.getString(fPanel.isReplaceAllowed() ?
                                          "title.FindAndReplace" : "title.Find"));
        fDialog.pack();
        fDialog.getRootPane().setDefaultButton(fPanel.getDefaultButton());
        fPanel.requestFocus();
    }

    /*
     * Provides the panel that includes the main controls for the dialog.
     */
    private FindPanel getPanel()
    {
        return fPanel;
    }

    /**
     * Builds a FindEvent from the current settings, saves the settings to
     * preferences and runs the action if the search text is not empty.
     * @param runnable encapsulates the action to perform after parameters are set
     */
    static void runWithCurrentSettings(final FindRunnable runnable)
    {
        final FindDialog instance = getInstance();
        final FindEvent event = new FindEvent(instance,
                                              instance.getText(),
                                              instance.getReplaceText(),
                                              instance.getOptions());
        final FindPanel panel = instance.getPanel();
        FindPrefs.save(instance.getOptions(), panel.getSearchHistory(), panel.getReplaceHistory());
        // Preferences are saved even when the search text is empty; only the action itself is
        // skipped.
        if (event.getFindString().length() > 0) {
            runnable.run(getInstance().getPanel().getLookIn().getClient(), event);
        }
        // The panel is notified whether or not the action ran.
        instance.getPanel().notifyInvokeOrRun();
    }
    
    /**
     * Adds a findClient to the set of components eligible to invoke Find.
     * @param fci a component that is potentially the source of find/replace dialogs
     * @param lookins all the lookins that this component potentially searches
     * @param allowReplace FIND_REPLACE if replace is permitted for this source
     */
    public static void registerComponent(final FindClientInterface fci, final String lookins[], final int allowReplace)
    {
        // Any value other than FIND_REPLACE, including FIND, registers the client for find only.
        FindClientRegistry.register(fci, lookins, allowReplace == FIND_REPLACE);
    }

    /**
     * Removes a registered findClient from the set eligible to invoke Find.
     * @param fci a component that is potentially the source of find/replace dialogs
     */
    public static void unregister(final FindClientInterface fci)
    {
        FindClientRegistry.unregister(fci);
    }

    /**
     * Provides a registration point for clients (such as layered panes) that report
     * their lookins dynamically.
     * @param name a unique identifier for the registration of the source
     * @param fci a component that is potentially the source of find/replace dialogs
     * @param lookins all the lookins that this component potentially searches
     * @param allowReplace FIND_REPLACE if replace is permitted for this source
     */
    public static void registerDynamicComponent(final String name, final FindClientInterface fci,
                                                final String lookins[], final int allowReplace)
    {
        FindClientRegistry.register(name, fci, lookins, allowReplace == FIND_REPLACE);
    }

    /**
     * Reverses the effect of a previous dynamic registration.
     * @param name a unique identifier for the registration of the source
     */
    public static void unregisterDynamicComponent(final String name)
    {
        FindClientRegistry.unregister(name);
    }

    /**
     * Reports whether the dialog is being attached to a client.
     * @return whether the dialog is being attached to a client
     */
    public static boolean isReparenting()
    {
        return sReparenting;
    }

    /**
     * Reports the client of the FindDialog
     */
    public FindClientInterface getClient()
    {
        // Null before the first invoke and after close.
        return fPanel != null ? fPanel.getLookIn().getClient() : null;
    }

    /**
     * Makes the dialog containing the controls visible onscreen.
     */
    private void show()
    {
        fDialog.setVisible(true);
        SwingUtilities.invokeLater(new Runnable()
        {
            // Bring the dialog to the front and focus the panel once pending events are processed.
            public void run()
            {
                // The dialog may have been closed before this deferred step runs, and close nulls
                // fDialog.
                if (FindDialog.this.fDialog != null) {
                    FindDialog.this.fDialog.toFront();
                    FindDialog.this.fPanel.requestFocus();
                }
            }
        });        
    }

    /**
     * Saves the current settings to the preferences, stops listening to the
     * client and disposes the dialog.
     */
    void close()
    {
        FindPrefs.save(getOptions(),
                       fPanel.getSearchHistory(),
                       fPanel.getReplaceHistory());
        final FindClientInterface client = getClient();
        if (client != null) {
            client.removeFindParentListener(fParentListener);
        }
        // Once these fields are null, the next invoke sees no dialog and builds a fresh one.
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                fDialog.setFocusTraversalPolicy(null);
                fDialog.dispose();
                fDialog = null;
                if (fPanel != null) {
                    fPanel.removePropertyChangeListener(fPanelListener);
                    fPanel = null;
                }
            }
        });
    }

    /*
     * Attaches the dialog to the specified client once pending events are processed.
     * @param newClient the new client interface
     */
    private void attachToClientLater(final FindClientInterface newClient)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
           public void run()
           {
               attachToClient(getClient(), newClient);
           }
        });
    }

    /*
     * Makes a copy of the specified FindPanel.
     * @param panel to be copied
     * @param fci for the new FindPanel
     */
    private static FindPanel copy(final FindPanel panel, final FindClientInterface fci)
    {
        final FindPanel newPanel = new FindPanel();
        if (panel != null) {
            newPanel.setOptions(panel.getOptions());
            newPanel.setLookIn(fci);
            newPanel.setReplaceText(panel.getReplaceText());
            newPanel.setSearchText(panel.getSearchText());
        }
        return newPanel;
    }

    /**
     * Attaches the dialog to a new client interface. The dialog is rebuilt when
     * there is none yet or when the owning window of the new client differs from
     * the current owner.
     *
     * @param oldClient the previous client interface
     * @param newClient the new client interface
     */
    private void attachToClient(final FindClientInterface oldClient, final FindClientInterface newClient)
    {
        // isReparenting reports true only while this method runs.
        sReparenting = true;

        // Determine whether the frame should get a new parent
        if (fDialog != null) fDefaultLocation = fDialog.getLocation();
        final Component invoker = newClient.getInvoker();
        final Window window = invoker instanceof Window ?
                                (Window)invoker : SwingUtilities.windowForComponent(invoker);
        final Window owner = fDialog != null ? fDialog.getOwner() : null;

        // The listener moves only when the client actually changes. Together with the check before
        // the final add, this keeps one client from receiving the same listener twice.
        if (oldClient != null && oldClient != newClient) {
            oldClient.removeFindParentListener(fParentListener);
        }

        // If a new frame is required
        if (fDialog == null || window != owner) {
            if (fPanel != null) fPanel.removePropertyChangeListener(fPanelListener);
            boolean shouldShow = false;
            if (fDialog != null) {
                // Only a dialog that replaces an existing one is shown here. On the first build,
                // invoke shows it.
                shouldShow = true;
                fDialog.removeWindowListener(fWindowListener);
                fDialog.setFocusTraversalPolicy(null);
                fDialog.dispose();
            }

            // A new panel is built on every rebuild. It carries over options, look-in and both
            // texts, but not the histories, which invoke sets afterwards.
            fPanel = copy(fPanel, newClient);
            final String title = fPanel.isReplaceAllowed() ? 
                                    BUNDLE.getString("title.FindAndReplace") :
                                    BUNDLE.getString("title.Find");

            // The owner must be a Frame or a Dialog. Any other kind of window goes to the Dialog
            // cast.
            if (window instanceof Frame) {
                fDialog = new MJDialog((Frame)window, title, false);
            } else {
                fDialog = new MJDialog((Dialog)window, title, false);
            }
            fDialog.catchPrematureKeyEvents(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
            fDialog.setName("MyFindFrame");

            fDialog.getContentPane().add(fPanel.getComponent());
            fDialog.setResizable(false);
            fDialog.pack();
            fDialog.getRootPane().setDefaultButton(fPanel.getDefaultButton());
            fDialog.setFocusTraversalPolicy(fPanel.createFocusTraversalPolicy());
            fDialog.addWindowListener(fWindowListener);
            fPanel.addPropertyChangeListener(fPanelListener);

            // Place at the last known location, or relative to the owner window if there is none
            if (fDefaultLocation == null) {
                fDialog.setLocationRelativeTo(window);
            } else {
                fDialog.setLocation(fDefaultLocation);
                // The saved point may be off every screen, for example when the new owner is on
                // another display.
                WindowUtils.ensureOnScreen(fDialog);
            }

            // Show the new dialog if it replaced a previous one
            if (shouldShow) show();
        }
     
        // On the first attach, and after a close, oldClient is null, so the new client always gets
        // the listener.
        if (oldClient != newClient) newClient.addFindParentListener(fParentListener);
        sReparenting = false;
    }

    private static void resetSingleton()
    {
        sInstance = null;
        FindClientRegistry.clear();
    }

    /**
     * Provides the singleton if it exists, or null otherwise.
     * This method does not trigger creation of the singleton.
     */
    public static FindDialog getReplaceDialog()
    {
        // Returns null until the first invoke. After close it still returns the same instance,
        // which rebuilds its dialog on the next invoke.
        return sInstance;
    }

    /**
     * Provides the search text.
     */
    public String getText()
    {
        return fPanel.getSearchText();
    }

    /**
     * Provides the replacement text.
     */
    public String getReplaceText()
    {
        return fPanel.getReplaceText();
    }

    /**
     * Provides the option integer representing the state of all-or none Find dialog
     * options (Wrap Around, Find Backward, Match Case, Whole Word).
     */
    public int getOptions()
    {
        // Zero when there is no panel, that is before the first invoke or after close.
        return fPanel != null ? fPanel.getOptions() : 0;
    }
    
}
