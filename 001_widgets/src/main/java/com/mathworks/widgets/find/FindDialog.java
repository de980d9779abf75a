/*
 * Provides one shared find-and-replace window that many clients can use. Each client registers
 * named look-in items and a find type, and the dialog shows all of them in one sorted combo box.
 * invoke() creates the singleton on first use, or rebuilds its window when the owning window, the
 * find type or the window's existence changes; it then makes the client current in sClient and
 * attaches a parent listener to it. Buttons, F3 keys and Enter read the find and replace fields,
 * push new text into their history lists and pass a FindEvent with option bits to the current
 * client. Picking another client's look-in item, or that client docking or undocking, goes through
 * reparent(), which saves the text and options and calls invoke() again on a later event-queue
 * turn.
 */
package com.mathworks.widgets.find;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.ComboBoxItem;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

/**
 * A multi-purpose find and replace dialog box.
 */
public final class FindDialog {

    /**
     * The <code>ResourceBundle</code> instance variable.
     * <P>
     * In <code>RES_FindDialog.properties</code> file, the tags include:
     * <DL> <DT>button.Next</DT><DD>Button labels</DD>
     *      <DT>button.Previous</DT><DD>Button labels</DD>
     *      <DT>button.Replace</DT><DD>Button labels</DD>
     *      <DT>button.ReplaceAll</DT><DD>Button labels</DD>
     *      <DT>button.Close</DT><DD>Button labels</DD>
     *      <DT>title.Find</DT><DD>Title string for the dialog when Find
     *      function is invoked</DD>
     *      <DT>title.FindAndReplace</DT><DD>Title string for the dialog when
     *      Find and Replace function is invoked</DD>
     * </DL>
     */
    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.find.resources.RES_FindDialog");

    /**
     * Names given through setName to the matching widgets; the three option checkboxes get literal
     * names in the constructor instead.
     */
    public static final String LOOKIN_COMBOBOX_NAME = "Look In Field";
    public static final String FIND_COMBOBOX_NAME = "Find Field";
    public static final String FIND_NEXT_BUTTON_NAME = "Find Button";
    public static final String FIND_PREVIOUS_BUTTON_NAME = "Find Back Button";
    public static final String REPLACE_BUTTON_NAME = "Replace Button";
    public static final String REPLACE_ALL_BUTTON_NAME = "ReplaceAll Button";
    public static final String CLOSE_BUTTON_NAME = "Close Button";
    public static final String REPLACE_COMBOBOX_NAME = "Replace Field";

    /**
     * Match case mask.
     */
    public static final int MATCH_CASE = 0x0001;

    /**
     * Wrap around mask.
     */
    public static final int WRAP_AROUND = 0x0002;

    /**
     * Whole word mask.
     */
    public static final int WHOLE_WORD = 0x0004;

    /**
     * Search backward mask.
     */
    public static final int REVERSE = 0x0008;

    // Find type values 
    public static final int FIND_REPLACE = 1;
    /**
     * Only FIND drops the replace row; layoutDialog and addPanelToDialog test findType != FIND, so
     * FIND_REPLACE and the FIND_REPLACE default that getFindType returns for unregistered clients
     * both get the replace row and the "title.FindAndReplace" title.
     */
    public static final int FIND = 2;

    // Action ids
    public static final int FIND_ACTION = 1;
    /**
     * doActionStuff dispatches on these ids: CLOSE_ACTION closes the window, and FIND_ACTION,
     * FIND_BACK_ACTION, REPLACE_ACTION and REPLACE_ALL_ACTION each call a different client method.
     */
    public static final int REPLACE_ACTION = 2;
    public static final int REPLACE_ALL_ACTION = 3;
    public static final int STOP_ACTION = 4;
    public static final int CLOSE_ACTION = 5;
    public static final int FIND_BACK_ACTION = 6;

    /**
     * Preference keys read by readOptions and written by saveOptions; PREF_SEARCH_TEXT is also
     * read in invoke when the caller passes no search text.
     */
    private static final String PREF_MATCH_CASE = "ReplaceMatchCase";
    private static final String PREF_WRAP_AROUND = "ReplaceWordWrap";
    private static final String PREF_WHOLE_WORD = "ReplaceWholeWord";
    private static final String PREF_SEARCH_TEXT = "ReplaceSearchText";

    /**
     * Created by the first invoke() and kept afterwards; closing only disposes fMyDialog, so the
     * widgets, history lists and registrations carry over to the next invoke().
     */
    private static FindDialog sFindDialog = null;
    /**
     * Registered components are keyed by client, so each client has one entry; dynamic ones are
     * keyed by string, and finding one by client needs the linear scan in findDynamicComponentKey.
     */
    private static Map<FindClientInterface, RegisteredComponent> sRegisteredComponents = new HashMap<FindClientInterface, RegisteredComponent>();
    private static Map<String, RegisteredComponent> sDynamicComponents = new Hashtable<String, RegisteredComponent>();
    /**
     * The client that receives FindEvents; it is set to null by closeWindow and by the closing
     * callback for the current client, and enableDisableOnEvent does nothing while it is null.
     */
    private static FindClientInterface sClient = null;
    /**
     * True during reparent() and during its deferred invoke(); setSearchFilterText restores
     * fLastLookin only while it is true.
     */
    private static boolean sReparenting = false;

    // Event handler that listens for docking, undocking and closing of the
    // registered components
    private final FindParentListener fParentListener;

    /**
     * The find and replace strings last sent to the client; doActionStuff compares them with the
     * live fields to decide whether the history lists need updating.
     */
    private String fSearchString;
    private String fReplaceString;
    /**
     * Search text and options snapshotted before a rebuild, so the deferred invoke() in reparent()
     * can restore them into the new window.
     */
    private String fClientSearchString = "";
    private LookinItem fLastLookin = null; // last item selected from the lookin
                                           // combo by the user

    // GUI elements.
    private final MJButton fFindButton;
    private final MJButton fFindBackButton;
    private final MJButton fReplaceButton;
    private final MJButton fReplaceAllButton;
    private final MJButton fCloseButton;
    private final MJCheckBox fMatchCase;
    private final MJCheckBox fWrapAround;
    private final MJCheckBox fWholeWord;
    private final MJComboBox fText;
    private final MJComboBox fReplaceText;
    private final MJComboBox fLookInCombo;
    private final MJLabel fReplaceLabel;
    private final MJLabel fFindLabel;
    private final MJLabel fLookinLabel;
    // Main panel (content of the window).
    private final MJPanel fPanel;

    /**
     * The current window, or null once closed; fPanel is moved into each new MJDialog rather than
     * rebuilt.
     */
    private MJDialog fMyDialog;

    // Options saved from the dialog when it closes or reparents.
    private int fClientOptions = -1;
    /**
     * Remembered on close, on reparent and when the client closes, so the next window opens at the
     * same spot instead of centered on its owner.
     */
    private Point fDefaultLocation;
    /**
     * True while refreshLookInList rebuilds the look-in model, so SearchFilterListener ignores the
     * action events that removeAllItems, addItem and setSelectedItem fire.
     */
    private boolean fLoadingFilters;

    private FindDialog(final FindClientInterface client, final Window window, String searchString, final int options) {
        assert (client != null);
        assert (window != null);
        assert (searchString != null);

        // The history combo starts with this same string, and fReplaceString matches the empty
        // replace item, so a first Find on unchanged text skips updateComboboxes.
        fSearchString = searchString;
        fReplaceString = "";

        fParentListener = new FindParentListenerImpl();

        // Create the search panel itself.
        fPanel = new MJPanel();

        // Create all widgets.
        // Create an appropriate 'Find' button.
        fFindButton = createButton("Next", FIND_ACTION, false, FIND_NEXT_BUTTON_NAME);
        fFindBackButton = createButton("Previous", FIND_BACK_ACTION, false,
                                       FIND_PREVIOUS_BUTTON_NAME);
        fReplaceButton = createButton("Replace", REPLACE_ACTION, false, REPLACE_BUTTON_NAME);
        fReplaceAllButton = createButton("ReplaceAll", REPLACE_ALL_ACTION, false,
                                         REPLACE_ALL_BUTTON_NAME);
        fCloseButton = createButton("Close", CLOSE_ACTION, true, CLOSE_BUTTON_NAME);

        final SearchFilterListener searchFilterListener = new SearchFilterListener();

        // The find field is an editable history list seeded with the initial search text; its
        // editor gets both the caret listener and the Enter handler.
        fText = new MJComboBox(new DefaultComboBoxModel(new String[] {fSearchString}));
        fText.setName(FIND_COMBOBOX_NAME);
        fText.getAccessibleContext().setAccessibleName(BUNDLE.getString("label.Findwhat"));
        fText.setActionCommand("FindWhat");
        fText.setEditable(true);

        ((JTextComponent) fText.getEditor().getEditorComponent()).addCaretListener(new MyCaretListener());
        fText.addActionListener(searchFilterListener);
        fText.getEditor().getEditorComponent().addKeyListener(new KeyEventHandler());

        fReplaceText = new MJComboBox(new DefaultComboBoxModel(new String[] {""}));
        fReplaceText.setName(REPLACE_COMBOBOX_NAME);
        fReplaceText.getAccessibleContext().setAccessibleName(BUNDLE.getString("label.Replacewith"));
        fReplaceText.setActionCommand("ReplaceWith");
        fReplaceText.setEditable(true);

        fReplaceText.addActionListener(searchFilterListener);
        fReplaceText.getEditor().getEditorComponent().addKeyListener(new KeyEventHandler());

        // A blank placeholder that refreshLookInList removes at once; after removeAllItems the
        // DefaultComboBoxModel selects the first item added, so the sorted first look-in item ends
        // up selected.
        final LookinItem[] lookinItem = {new LookinItem("", null)};
        fLookInCombo = new MJComboBox(new DefaultComboBoxModel(lookinItem));
        fLookInCombo.setName(LOOKIN_COMBOBOX_NAME);
        fLookInCombo.getAccessibleContext().setAccessibleName(BUNDLE.getString("label.Lookin"));
        fLookInCombo.setActionCommand("LookIn");
        fLookInCombo.addActionListener(searchFilterListener);
        // Closing the popup counts as a choice and runs lookinItemChanged, while cancelling
        // restores fLastLookin; SearchFilterListener ignores action events while the popup is
        // open, so browsing the list does not reparent.
        fLookInCombo.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
                lookinItemChanged();
            }

            public void popupMenuCanceled(final PopupMenuEvent e) {
                fLookInCombo.setSelectedItem(fLastLookin);
            }
        });
        fLookInCombo.setEditable(false);
        refreshLookInList();

        fMatchCase = new MJCheckBox(BUNDLE.getString("option.Matchcase"));
        // Each checkbox reads one bit of options: for example options 5 (MATCH_CASE | WHOLE_WORD)
        // selects Match case and Whole word and leaves Wrap around clear.
        fMatchCase.setSelected((options & MATCH_CASE) != 0);
        fMatchCase.setName("Match Case Checkbox");

        fWholeWord = new MJCheckBox(BUNDLE.getString("option.Wholeword"));
        fWholeWord.setSelected((options & WHOLE_WORD) != 0);
        fWholeWord.setName("Whole Word Checkbox");

        fWrapAround = new MJCheckBox(BUNDLE.getString("option.Wraparound"));
        fWrapAround.setSelected((options & WRAP_AROUND) != 0);
        fWrapAround.setName("Wrap Subdirs Checkbox");

        fFindLabel = new MJLabel(BUNDLE.getString("label.Findwhat"));
        fReplaceLabel = new MJLabel(BUNDLE.getString("label.Replacewith"));
        fLookinLabel = new MJLabel(BUNDLE.getString("label.Lookin"));

        // invoke() assigns sClient before it constructs the dialog, so this reads the new client's
        // find type.
        final int findType = getFindType(sClient);
        layoutDialog(findType != FIND);
        addPanelToDialog(window, findType != FIND);
    }

    /**
     * Labels come from the "button." + key bundle entries; all buttons except Close start disabled
     * until enableDisableOnEvent sees text in the find field.
     */
    private MJButton createButton(final String bundleKey, final int action,
                                  final boolean enabled, final String name) {
        final MJButton button = new MJButton(new FindAction(BUNDLE.getString("button." + bundleKey),
                                                            action));
        button.setEnabled(enabled);
        button.setName(name);
        return button;
    }

    /**
     * Lays fPanel out on a five-column grid (label, gap, field, gap, button column); each content
     * row is followed by a gap row, so the content rows are the odd numbers.
     */
    private void layoutDialog(final boolean hasReplaceRow) {
        // fPanel is reused on every rebuild, so the old layout and children must be cleared before
        // the new builder adds them again.
        fPanel.removeAll();
        fPanel.setName("Dialog Panel");

        // Create the panel builder and the reusable CellConstraints object
        final PanelBuilder builder = new PanelBuilder(new FormLayout("p 3dlu 140dlu:grow 10dlu p",
            hasReplaceRow ? "p 4dlu p 4dlu p 4dlu p 10dlu p" : "p 4dlu p 4dlu p 4dlu p"),
            fPanel);
        builder.setDefaultDialogBorder();
        final CellConstraints cc = new CellConstraints();

        // Thats it - now fill the builder with content
        builder.add(fFindLabel, cc.xy(1, 1));
        builder.add(fText, cc.xy(3, 1));

        // With the replace row, look-in moves from row 3 to row 5 and the options and Close move
        // from row 7 to row 9, leaving rows 1 to 7 of the button column for Next, Previous,
        // Replace and Replace All.
        final int findOffsetRows = hasReplaceRow ? 2 : 0;

        builder.add(fLookinLabel, cc.xy(1, 3 + findOffsetRows));
        builder.add(fLookInCombo, cc.xy(3, 3 + findOffsetRows));

        builder.add(fFindButton, cc.xy(5, 1));
        builder.add(fFindBackButton, cc.xy(5, 3));
        builder.add(fCloseButton, cc.xy(5, 7 + findOffsetRows));

        if (hasReplaceRow) {
            builder.add(fReplaceLabel, cc.xy(1, 3));
            builder.add(fReplaceText, cc.xy(3, 3));

            builder.add(fReplaceButton, cc.xy(5, 5));
            builder.add(fReplaceAllButton, cc.xy(5, 7));
        }

        // The three checkboxes sit in their own one-row panel that spans columns 1 to 3 of the
        // bottom row, beside Close.
        final PanelBuilder checkBoxBuilder = new PanelBuilder(new FormLayout("p 3dlu p 3dlu p", "p"));
        checkBoxBuilder.getPanel().setName("Options Panel");
        checkBoxBuilder.add(fMatchCase, cc.xy(1, 1));
        checkBoxBuilder.add(fWholeWord, cc.xy(3, 1));
        checkBoxBuilder.add(fWrapAround, cc.xy(5, 1));
        builder.add(checkBoxBuilder.getPanel(), cc.xywh(1, 7 + findOffsetRows, 3, 1));
    }

    /**
     * Builds a new non-modal MJDialog owned by the given Frame or Dialog and moves fPanel into it;
     * any other Window type is rejected with IllegalArgumentException.
     */
    private void addPanelToDialog(final Window createdBy, final boolean hasReplaceRow) {
        if  (createdBy instanceof Dialog || createdBy instanceof Frame) {
            final String bundleKey = hasReplaceRow ? "title.FindAndReplace" : "title.Find";
            final String dialogTitle = BUNDLE.getString(bundleKey);
            fMyDialog = (createdBy instanceof Frame) ? new MJDialog((Frame) createdBy, dialogTitle, false)
                                                     : new MJDialog((Dialog) createdBy, dialogTitle, false);
            fMyDialog.catchPrematureKeyEvents(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());

            fMyDialog.setName("MyFindFrame");
            fMyDialog.getContentPane().add(fPanel);
            fMyDialog.addWindowListener(new WindowEventHandler());
            fMyDialog.setResizable(false);

            // Add find and find back keyboard actions to the dialog.
            final AbstractAction findForwardAction = new AbstractAction() {
                public void actionPerformed(final ActionEvent e) {
                    doActionStuff(FIND_ACTION);
                }
            };
            // Bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so F3 and Shift+F3 work
            // whichever field has focus.
            fMyDialog.getRootPane().registerKeyboardAction(
                findForwardAction, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
            final AbstractAction findBackAction = new AbstractAction() {
                public void actionPerformed(final ActionEvent e) {
                    doActionStuff(FIND_BACK_ACTION);
                }
            };
            fMyDialog.getRootPane().registerKeyboardAction(
                findBackAction, KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_MASK),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

            // On the Mac the menu shortcut key with G, and with Shift+G, also run find forward and
            // find back.
            if (PlatformInfo.isMacintosh()) {
                final int menuShortcutKeyMask =
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
                fMyDialog.getRootPane().registerKeyboardAction(
                    findForwardAction, KeyStroke.getKeyStroke(KeyEvent.VK_G, menuShortcutKeyMask),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
                fMyDialog.getRootPane().registerKeyboardAction(
                    findBackAction, KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.SHIFT_MASK |
                        menuShortcutKeyMask), JComponent.WHEN_IN_FOCUSED_WINDOW);
            }

            // pack() comes first so the size is known before centering on the owner or checking
            // that the saved location is on screen.
            fMyDialog.pack();
            if (fDefaultLocation == null) {
                fMyDialog.setLocationRelativeTo(createdBy);
            } else {
                fMyDialog.setLocation(fDefaultLocation);
                WindowUtils.ensureOnScreen(fMyDialog);
            }
            fMyDialog.setFocusTraversalPolicy(new MyFocusTraversalPolicy());
            // Close is the default button until enableDisableOnEvent sees search text.
            fMyDialog.getRootPane().setDefaultButton(fCloseButton);
        } else {
            throw new IllegalArgumentException("'parentFrame' must be a Frame or a Dialog");
        }
    }

    /**
     * Register a Find requester
     *
     * @param fci - the component that might request the result, registers the lookin items
     */
    public static void registerComponent(final FindClientInterface fci, final String[] items,
                                     final int findType) {
        // Each item becomes a LookinItem tied to fci; registering the same client again replaces
        // its entry, and an open dialog refreshes its list on the event thread and, if fci is
        // current, selects fci's first item.
        final LookinItem[] lookinItems = new LookinItem[items.length];
        for (int i = 0; i < items.length; i++) {
            lookinItems[i] = new LookinItem(items[i], fci);
        }

        sRegisteredComponents.put(fci, new RegisteredComponent(fci, lookinItems, findType));
        if (sFindDialog != null) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    sFindDialog.refreshLookInList();
                    if (sClient == fci) {
                        sFindDialog.fLookInCombo.setSelectedItem(lookinItems[0]);
                    }
                }
            });
        }
    }

    /**
     * Unregister a Find requester
     *
     * @param fci - the component that registered
     */
    public static void unregister(final FindClientInterface fci) {
        // Only the look-in list changes; sClient and the open window stay as they are even when
        // fci is the current client.
        sRegisteredComponents.remove(fci);
        if (sFindDialog != null) {
            sFindDialog.refreshLookInList();
        }
    }

    /*
     * Register a component dynamically (i.e. the component can be unregistered later). Use this
     * for variable lookin items and to prevent having to enumerate all of the lookin items before
     * hand. Use an identifier string key for keeping track of the registered component. If the
     * find dialog is open and its current client is a dynamic one, fci becomes the current client.
     */
    public static void registerDynamicComponent(final String key, final FindClientInterface fci,
                                                final String[] items, final int findType) {
        // Computed before the put so it reflects the old client: if key replaces the current
        // client's entry, that client is no longer found afterwards, yet fci still takes over.
        final boolean hadDynamicClient = sFindDialog != null ?
            findDynamicComponentKey(sClient) != null : false;

        final LookinItem[] lookinItems = new LookinItem[items.length];
        for (int i = 0; i < items.length; i++) {
            lookinItems[i] = new LookinItem(items[i], fci);
        }

        sDynamicComponents.put(key, new RegisteredComponent(fci, lookinItems, findType));

        if (sFindDialog != null) {
            sFindDialog.fLastLookin = null; // Must be null for set selection below to work
            sFindDialog.refreshLookInList();
            if (hadDynamicClient) {
                sClient = fci;
                // The stored client interface here is fci, so this selects fci's first look-in
                // item and refreshes the button state.
                sFindDialog.setSearchFilterText(sDynamicComponents.get(key).getClientInterface());
            }
        }
    }

    /**
     * Removing an unknown key changes nothing, but the look-in list is still rebuilt when the
     * dialog exists.
     */
    public static void unregisterDynamicComponent(final String key) {
        sDynamicComponents.remove(key);
        if (sFindDialog != null) {
            sFindDialog.refreshLookInList();
        }
    }

    /**
     * Attached to the current client by invoke and reparent; docking and undocking save the
     * current look-in selection first, so setSearchFilterText can restore it during the deferred
     * invoke.
     */
    private class FindParentListenerImpl implements FindParentListener {
        public void focusGained(final FindClientInterface fci) { }

        public void docked(final FindClientInterface fci) {
            fLastLookin = (LookinItem) fLookInCombo.getSelectedItem();
            reparent(fci);
        }

        public void undocked(final FindClientInterface fci) {
            fLastLookin = (LookinItem) fLookInCombo.getSelectedItem();
            reparent(fci);
        }

        /**
         * Only closing the current client disposes the window; the text and options are
         * snapshotted in every case, though getText still reads the widgets after the window is
         * gone.
         */
        public void closing(final FindClientInterface fci) {
            if(fMyDialog != null) {
                if (sClient == fci) {
                    fDefaultLocation = fMyDialog.getLocation();
                    fMyDialog.remove(fPanel);
                    FindDialog.dispose(fMyDialog);
                    fMyDialog = null;
                    sClient = null;
                }
            }

            fLastLookin = null;
            
            fClientSearchString = getText();
            fClientOptions = getOptions();
        }

        /**
         * Ignored while no window exists; only the first non-blank line of the new text goes into
         * the find field.
         */
        public void setSearchString(final String newSearchString) {
            if (fMyDialog != null) {
                fText.setSelectedItem(getFirstNonBlankLine(newSearchString));
            }
        }

        /**
         * Returns null after the window has been closed.
         */
        public java.awt.Window getWindow() {
            return fMyDialog;
        }
    };

    /**
     * Returns <code>true</code> if Find dialog is re-parenting itself. E.g. when docking or
     * undocking.
     *
     * @return <code>true</code> if the Find dialog is re-parenting itself, otherwise
     *         <code>false</code>.
     */
    public static boolean isReparenting() {
        return sReparenting;
    }

    /**
     * Saves location, options and search text, attaches the listener to the new client and defers
     * invoke(); with no window open it only sets and clears the flag.
     */
    private void reparent(final FindClientInterface client) {
        // The flag is true while this method runs, and is set again while the deferred invoke
        // below runs.
        sReparenting = true;
        if (fMyDialog != null) {
            fDefaultLocation = fMyDialog.getLocation();
        }
        if (fMyDialog != null) {
            // We have to save the options and search string before the
            // dialog is rebuilt.
            fClientOptions = getOptions();
            fClientSearchString = getCurrentText(fText);
            if (client != null) {
                client.addFindParentListener(fParentListener);
            }

            // invoke() rebuilds the dialog for the new owner if needed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    sReparenting = true;
                    try {
                        invoke(client, fClientSearchString, fClientOptions);
                    } finally {
                        sReparenting = false;
                    }
                }
            });
        }

        sReparenting = false;
    }

    /**
     * Rebuilds the look-in model from both maps, sorted by display text; for example items "b" and
     * "a" plus a dynamic "c" appear as a, b, c, and equal names are all kept.
     */
    private void refreshLookInList() {
        fLoadingFilters = true;

        final List<LookinItem> itemList = new ArrayList();
        final LookinItem currentSelection = (LookinItem) fLookInCombo.getSelectedItem();
        fLookInCombo.removeAllItems();
        for (final RegisteredComponent value : sRegisteredComponents.values()) {
            itemList.addAll(value.getLookins());
        }
        for (final RegisteredComponent value : sDynamicComponents.values()) {
            itemList.addAll(value.getLookins());
        }
        Collections.sort(itemList);
        for (final LookinItem item : itemList) {
            fLookInCombo.addItem(item);
        }
        // The combo is not editable, so a previous selection that is no longer listed leaves the
        // first sorted item selected.
        fLookInCombo.setSelectedItem(currentSelection);
        fLoadingFilters = false;
    }

    /**
     * Function to invoke the find dialog.
     *
     * @param client Client that requests the service of the dialog.
     * @param searchString Initial value to be placed in the search text field.
     * @param options Initial values of the options, an integer formed by logically OR'ing above
     *            values.
     * @return The singleton instance.
     */
    public static FindDialog invoke(final FindClientInterface client, String searchString,
                                    final int options) {

        if (client == null) {
            throw new IllegalArgumentException("'client' cannot be null");
        }

        // If an older client exists, then store information about it that
        // is necessary for invoke() to function correctly.
        Window oldOwner = null;
        // Assumes a window exists whenever sClient is set, which holds because closeWindow and the
        // closing callback clear sClient when they dispose the window.
        int oldFindType = FIND;
        if (sClient != null) {
            oldOwner = sFindDialog.fMyDialog.getOwner();
            oldFindType = getFindType(sClient);
        }

        final FindClientInterface oldClient = sClient;
        sClient = client;

        if (searchString == null || searchString.length() == 0) {
            // Fall back to the last search text saved in the preferences
            searchString = Prefs.getStringPref(PREF_SEARCH_TEXT, "");
        }

        // Example: "  \n foo\nbar" trims to "foo\nbar" and yields "foo"; a null or empty string
        // yields "".
        searchString = getFirstNonBlankLine(searchString);  // Only the first non-blank line
                                                            // is used.
        final Window window = WindowUtils.getWindowForComponent(client.getInvoker());
        // On the first call, options 0 means "use saved preferences", so a caller cannot ask for
        // all options off while preferences hold set values.
        if (sFindDialog == null) {
            int value = options;
            if (value == 0) {
                value = readOptions();
            }
            sFindDialog = new FindDialog(client, window, searchString, value);
        } else {
            // A new window is needed when the owner window differs, the old one was closed, or the
            // new client's find type differs from the previous client's.
            if (oldOwner != window || sFindDialog.fMyDialog == null ||
                getFindType(client) != oldFindType) {

                // Discard the old dialog panel
                if (sFindDialog.fMyDialog != null) {
                    final MJDialog oldDialog = sFindDialog.fMyDialog;
                    sFindDialog.fMyDialog.remove(sFindDialog.fPanel);
                    FindDialog.dispose(oldDialog);
                }

                // Re-layout for the new Find type
                final int newFindType = getFindType(sClient);
                sFindDialog.layoutDialog(newFindType != FIND);
                sFindDialog.addPanelToDialog(window, newFindType != FIND);
            } else if (oldClient != sClient && sClient.getInvoker() != null &&
                       !window.isFocused()) {
                // Dialog is visible on the right client
                sClient.bringForward();
            }
            
            // Ensuring the client originally requested text shows up in the editor
            sFindDialog.fText.setSelectedItem(searchString);
        }

        // Pushes the current find and replace text to the top of their histories.
        sFindDialog.updateComboboxes();

        // Selects the client's first look-in item, or restores fLastLookin while reparenting, and
        // updates the buttons.
        if (sRegisteredComponents.get(client) != null) {
            sFindDialog.setSearchFilterText(client);
        } else if (findDynamicComponentKey(client) != null) {
            sFindDialog.setSearchFilterText(sDynamicComponents
                                            .get(findDynamicComponentKey(client)).getClientInterface());
        }
        
        // After showing, the parent listener moves from the previous client to the new one, so
        // only the current client reports docking and closing.
        sFindDialog.fMyDialog.setVisible(true);
        if (oldClient != null) {
            oldClient.removeFindParentListener(sFindDialog.fParentListener);
        }
        client.addFindParentListener(sFindDialog.fParentListener);
        sFindDialog.requestFocus();

        return sFindDialog;
    }
    
    // Drops the singleton instance and all registrations.
    private static void resetSingleton() {
        sFindDialog = null;
        sRegisteredComponents.clear();
        sDynamicComponents.clear();
    }

    /**
     * Deferred so it runs after the events queued by setVisible; the null check covers a window
     * closed in the meantime.
     */
    private void requestFocus() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (fMyDialog != null && fText != null) {
                    fMyDialog.toFront();
                    fText.requestFocus();
                }
            }
        });
    }

    /**
     * Returns null before the first invoke().
     */
    public static FindDialog getReplaceDialog() {
        return sFindDialog;
    }

    private static String getFirstNonBlankLine(final String searchString) {
        return searchString == null ? "" : searchString.trim().split("\n")[0];
    }

    /**
     * Looks the client up in the registered map first, then among the dynamic ones; during
     * reparenting the saved fLastLookin wins over the client's first item.
     */
    private void setSearchFilterText(final FindClientInterface fcInterface) {
        List<LookinItem> items = null;
        
        if (fcInterface != null) {
            RegisteredComponent reg = sRegisteredComponents.get(fcInterface);
            if (reg == null) {
                final String key = findDynamicComponentKey(fcInterface);
                if (key != null) {
                    reg = sDynamicComponents.get(key);
                }
            }
            if (reg != null) {
                items = reg.getLookins();
            }
        }
        if (fLastLookin != null && sReparenting) {
            fLookInCombo.getModel().setSelectedItem(fLastLookin);
        } else if (items != null && !items.isEmpty()) {
            fLookInCombo.getModel().setSelectedItem(items.get(0));
        }

        enableDisableOnEvent();
    }

    /**
     * Called on every caret move, so the options and search text are written to Prefs continually,
     * not just on close.
     */
    private void enableDisableOnEvent() {
        if (sClient == null) {
            return;
        }
        saveOptions();
        final boolean hasText = getCurrentText(fText).length() > 0;
        fFindButton.setEnabled(hasText);
        fFindBackButton.setEnabled(hasText);
        fReplaceButton.setEnabled(hasText);
        fReplaceAllButton.setEnabled(hasText);
        // Relies on fMyDialog existing whenever sClient is set.
        if (!hasText) {
            // When search text has no text, make the 'close' button the default
            fMyDialog.getRootPane().setDefaultButton(fCloseButton);
        } else if (fMyDialog.getRootPane().getDefaultButton() == fCloseButton) {
            // When search text has text, but the default button is still the 'close' button,
            // then set the default button to the 'find' button, or to none on the Mac.
            final MJButton newDefaultButton = PlatformInfo.isMacintosh() ? null : fFindButton;
            fMyDialog.getRootPane().setDefaultButton(newDefaultButton);
        }
    }

    /**
     * Look-in changes count only when the window is visible, the list is not being rebuilt and the
     * popup is closed; "FindWhat" events refresh the buttons, and "ReplaceWith" events do nothing.
     */
    private class SearchFilterListener implements ActionListener {
        public void actionPerformed(final ActionEvent e) {
            if (fMyDialog != null && fMyDialog.isVisible() &&
                e.getActionCommand().equals("LookIn") &&
                !fLoadingFilters && !fLookInCombo.isPopupVisible()) {
                lookinItemChanged();
            } else if (e.getActionCommand().equals("FindWhat")) {
                enableDisableOnEvent();
            }
        }
    }

    /**
     * Picking another item of the current client only records it; an item that belongs to a
     * different client starts a reparent to that client.
     */
    private void lookinItemChanged() {
        fLastLookin = (LookinItem) fLookInCombo.getSelectedItem();
        
        if (fLastLookin != null && sClient != fLastLookin.getClient()) {
            reparent(fLastLookin.getClient());
        }
    }

    /**
     * Example: if "foo" and "" were last sent and the fields now hold "foo" and "bar", the texts
     * have changed, so the histories are updated before the client is called.
     */
    private void doActionStuff(final int id) {
        if (id == CLOSE_ACTION) {
            closeWindow();
            return;
        }
        final boolean replaceOrFindTextChanged = !(fSearchString.equals(getCurrentText(fText)) && fReplaceString
            .equals(getCurrentText(fReplaceText)));

        fSearchString = getCurrentText(fText);
        fReplaceString = getCurrentText(fReplaceText);

        // getOptions never sets REVERSE; the search direction comes from which client method is
        // called.
        final FindEvent fe =
            new FindEvent(this, fSearchString, fReplaceString, getOptions());
        
        // An empty find field stops here, after the fields were stored but before any history
        // change or client call.
        if (fSearchString.length() == 0) {
            return;
        }
        
        if (replaceOrFindTextChanged) {
            updateComboboxes();
        }
        
        if (id == FIND_ACTION) {
            sClient.findForward(fe);
        } else if (id == REPLACE_ACTION) {
            sClient.replace(fe);
        } else if (id == REPLACE_ALL_ACTION) {
            sClient.replaceAll(fe);
        } else if (id == FIND_BACK_ACTION) {
            sClient.findBack(fe);
        }
    }

    /**
     * Binds one action id to a button; the tooltip is cleared, and a press goes through
     * doActionStuff like the keyboard shortcuts.
     */
    private class FindAction extends MJAbstractAction {
        private final int fAction;

        private FindAction(final String label, final int action) {
            super(label);
            setTip(null);
            fAction = action;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(final ActionEvent event) {
            doActionStuff(fAction);
        }
    }

    /**
     * A client in both maps gets its registered type; unknown clients get FIND_REPLACE.
     */
    private static int getFindType(final FindClientInterface client) {
        assert client != null;
        RegisteredComponent reg = sRegisteredComponents.get(client);
        if (reg == null) {
            final String key = findDynamicComponentKey(client);
            if (key != null) {
                reg = sDynamicComponents.get(key);
            }
        }
        if (reg != null) {
            return reg.getFindType();
        }
        return FIND_REPLACE;
    }

    /**
     * Compares clients by identity and returns the first matching key in the Hashtable's iteration
     * order, or null.
     */
    private static String findDynamicComponentKey(final FindClientInterface client) {
        for (final String key : sDynamicComponents.keySet()) {
            if (client == sDynamicComponents.get(key).getClientInterface()) {
                return key;
            }
        }
        return null;
    }

    /**
     * Reads the editor text directly instead of the selected item, so typing that has not been
     * committed with Enter still counts.
     */
    private static String getCurrentText(final JComboBox box) {
        return ((JTextComponent) box.getEditor().getEditorComponent()).getText();
    }

    /**
     * The selected look-in item is put back at the top only if it is non-empty and no longer in
     * the list by identity.
     */
    private void updateComboboxes() {
        updateCombobox(fReplaceText);
        updateCombobox(fText);
        
        final LookinItem item = (LookinItem) fLookInCombo.getSelectedItem();
        if (item != null && item.toString().length() != 0) {
            if (findComboBoxObject(fLookInCombo, item) == null) {
                fLookInCombo.insertItemAt(item, 0);
            }
        }
    }

    /**
     * String targets match by the item's toString, LookinItem targets only by identity; any other
     * target type never matches.
     */
    private static Object findComboBoxObject(final MJComboBox box, final Object target) {
        for (int i = 0; i < box.getItemCount(); i++) {
            if (target instanceof String && box.getItemAt(i).toString().equals(target)) {
                return box.getItemAt(i);
            } else if (target instanceof LookinItem && box.getItemAt(i) == target) {
                return box.getItemAt(i);
            }
        }
        return null;
    }

    /**
     * Typed text goes in as a new first item and is selected; an entry with the same text found
     * beforehand, and then one entry with empty text, are removed. Example: replace history [""]
     * with "x" typed becomes ["x"]. Empty text leaves the list alone.
     */
    private static void updateCombobox(final MJComboBox box) {
        final String current = getCurrentText(box);
        if (current.length() == 0) {
            return;
        }

        final Object targetItem = findComboBoxObject(box, current);
        // Add an item to beginning
        box.insertItemAt(new ComboBoxItem(current, current), 0);
        // Select the new item
        box.setSelectedIndex(0);
        
        // Remove the item previously in the list
        if (targetItem != null) {
            box.removeItem(targetItem);
        }
        // Remove any item that has no text
        final Object emptyItem = findComboBoxObject(box, "");
        if (emptyItem != null) {
            box.removeItem(emptyItem);
        }
    }

    /**
     * Returns the text in the search text box.
     * 
     * @return text in the find box.
     */
    public String getText() {
        // Reads the live field, unlike getReplaceText, which returns the text last sent by
        // doActionStuff.
        return getCurrentText(fText);
    }

    /**
     * Returns the text in the replace text box.
     * 
     * @return text in the replace box.
     */
    public String getReplaceText() {
        return fReplaceString;
    }

    /**
     * Returns the options set by user. Bitwise OR of option masks.
     * 
     * @return option mask.
     */
    public int getOptions() {
        // Sums the three option masks; for example Match case and Whole word give 1 + 4 = 5.
        int stateValue = 0;

        if (fMatchCase.isSelected()) {
            stateValue += MATCH_CASE;
        }

        if (fWrapAround.isSelected()) {
            stateValue += WRAP_AROUND;
        }

        if (fWholeWord.isSelected()) {
            stateValue += WHOLE_WORD;
        }

        return stateValue;
    }

    private void saveOptions() {

        Prefs.setBooleanPref(PREF_MATCH_CASE, fMatchCase.isSelected());
        Prefs.setBooleanPref(PREF_WHOLE_WORD, fWholeWord.isSelected());
        Prefs.setStringPref(PREF_SEARCH_TEXT, getCurrentText(fText));

        // Wrap around is saved only while its checkbox is enabled and its label equals the bundle
        // text with the ampersand removed.
        if (fWrapAround.isEnabled() && 
            fWrapAround.getText().equals(
                MJUtilities.exciseAmpersand(BUNDLE.getString("option.Wraparound")))) {
            Prefs.setBooleanPref(PREF_WRAP_AROUND, fWrapAround.isSelected());
        }
    }

    /**
     * Missing preferences count as false, so a fresh profile gives 0.
     */
    private static int readOptions() {
        int stateValue = 0;

        if (Prefs.getBooleanPref(PREF_MATCH_CASE, false)) {
            stateValue += MATCH_CASE;
        }

        if (Prefs.getBooleanPref(PREF_WHOLE_WORD, false)) {
            stateValue += WHOLE_WORD;
        }

        if (Prefs.getBooleanPref(PREF_WRAP_AROUND, false)) {
            stateValue += WRAP_AROUND;
        }

        return stateValue;
    }

    /**
     * Saves the options, detaches from the client and disposes the window, keeping its location;
     * the singleton and all registrations remain for the next invoke().
     */
    private void closeWindow() {
        saveOptions();
        
        if (sClient != null) {
            sClient.removeFindParentListener(fParentListener);
            sClient = null;
        }

        if (fMyDialog != null) {
            fDefaultLocation = fMyDialog.getLocation();
            dispose(fMyDialog);
            fMyDialog = null;
        }

        fLastLookin = null;
    }

    // Clears the dialog's focus traversal policy and disposes it.
    private static void dispose(final MJDialog dialog) {
        dialog.setFocusTraversalPolicy(null);
        dialog.dispose();
    }

    /**
     * Closing from the window frame follows the same path as the Close button.
     */
    private class WindowEventHandler extends WindowAdapter {
        @Override
        public void windowClosing(final WindowEvent e) {
            closeWindow();
        }
    }

    private class KeyEventHandler extends KeyAdapter {
        @Override
        public void keyPressed(final KeyEvent e) {
            // Enter in an edit field refreshes the button states; on the Mac
            // it also runs a forward find.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                // Attached to both the find and replace editors, so on the Mac Enter in either
                // runs a forward find.
                if (PlatformInfo.isMacintosh() && e.getKeyCode() == KeyEvent.VK_ENTER) {
                    doActionStuff(FIND_ACTION);
                }

                enableDisableOnEvent();
            }
        }
    }

    /**
     * Attached only to the find field's editor, so editing the replace field does not change the
     * button state.
     */
    private class MyCaretListener implements CaretListener {
        public void caretUpdate(final CaretEvent e) {
            enableDisableOnEvent();
        }
    }

    //
    // RegisteredComponent  
    // Keeps track of the look ins and client interface.
    //
    private static class RegisteredComponent {
        /**
         * Arrays.asList gives a fixed-size list backed by the array built in registerComponent or
         * registerDynamicComponent.
         */
        private final List<LookinItem> fLookins;
        private final int fFindType;
        private final FindClientInterface fClient;

        RegisteredComponent(final FindClientInterface fci, final LookinItem[] items,
                            final int findType) {
            assert items != null;
            fClient = fci;
            fLookins = Arrays.asList(items);
            fFindType = findType;
        }

        public FindClientInterface getClientInterface() {
            return fClient;
        }
        public List<LookinItem> getLookins() {
            return fLookins;
        }
        public int getFindType() {
            return fFindType;
        }
    }

    //
    // LookinItem
    // A small class to identify a look-in item and its corresponding findclient.
    //
    private static class LookinItem implements Comparable<LookinItem> {
        private final String iItem;
        private final FindClientInterface iClient;

        LookinItem(final String item, final FindClientInterface client) {
            iItem = item;
            iClient = client;
        }

        /**
         * The display text in the look-in combo.
         */
        public String toString() {
            return iItem;
        }

        public FindClientInterface getClient() {
            return iClient;
        }

        /**
         * Sorting uses case-sensitive String order, so "Z" sorts before "a"; no equals is defined,
         * so combo lookups match items by identity.
         */
        public int compareTo(final LookinItem o) {
            return toString().compareTo(o.toString());
        }
    }

    //
    // Focus Traversal Policy.
    //
    private class MyFocusTraversalPolicy extends FocusTraversalPolicy {
        // Returns the Component that should receive the focus after aComponent. aContainer must be a focus cycle root of 
        // aComponent or a focus traversal policy provider.
        public Component getComponentAfter(final Container containerObj,
                                           final Component comp) {
            // Tab order with the replace row and search text: find field, replace field, look-in,
            // the three checkboxes, Next, Previous, Replace, Replace All, Close, then back to the
            // find field. The text fields are matched by parent because focus lands on the editor
            // inside each combo, and a disabled button sends focus straight to Close.
            final boolean hasReplace = getFindType(sClient) == FIND_REPLACE;

            if (comp.getParent() != null && comp.getParent() == fText) {
                return hasReplace ? fReplaceText : fLookInCombo;
            } else if (comp.getParent() != null && comp.getParent() == fReplaceText) {
                return fLookInCombo;
            } else if (comp == fLookInCombo) {
                return fMatchCase;
            } else if (comp == fMatchCase) {
                return fWholeWord;
            } else if (comp == fWholeWord) {
                return fWrapAround;
            } else if (comp == fWrapAround) {
                return fFindButton.isEnabled() ? fFindButton : fCloseButton;
            } else if (comp == fFindButton) {
                return fFindBackButton.isEnabled() ? fFindBackButton : fCloseButton;
            } else if (comp == fFindBackButton) {
                if (hasReplace) {
                    return fReplaceButton.isEnabled() ? fReplaceButton : fCloseButton;
                } else {
                    return fCloseButton;
                }
            } else if (comp == fReplaceButton) {
                return fReplaceAllButton.isEnabled() ? fReplaceAllButton : fCloseButton;
            } else if (comp == fReplaceAllButton) {
                return fCloseButton;
            } else {
                // fCloseButton and everything unsepcified falls here
                return fText;
            }
        }

        // Returns the Component that should receive the focus before aComponent. aContainer must be a focus cycle root of 
        // aComponent or a focus traversal policy provider.
        public Component getComponentBefore(final Container containerObj,
                                            final Component comp) {
            // Reverses getComponentAfter: Shift+Tab from the find field goes to Close, and from
            // Close goes to Replace All (replace mode) or Previous when the buttons are enabled,
            // otherwise to Wrap around.
            final boolean hasReplace = getFindType(sClient) == FIND_REPLACE;

            if (comp.getParent() != null && comp.getParent() == fText) {
                return fCloseButton;
            } else if (comp.getParent() != null && comp.getParent() == fReplaceText) {
                return fText;
            } else if (comp == fLookInCombo) {
                return hasReplace ? fReplaceText : fText;
            } else if (comp == fMatchCase) {
                return fLookInCombo;
            } else if (comp == fWholeWord) {
                return fMatchCase;
            } else if (comp == fWrapAround) {
                return fWholeWord;
            } else if (comp == fFindButton) {
                return fWrapAround;
            } else if (comp == fFindBackButton) {
                return fFindButton.isEnabled() ? fFindButton : fWrapAround;
            } else if (comp == fReplaceButton) {
                return fFindBackButton.isEnabled() ? fFindBackButton : fWrapAround;
            } else if (comp == fReplaceAllButton) {
                return fReplaceButton.isEnabled() ? fReplaceButton : fWrapAround;
            } else if (comp == fCloseButton) {
                if (fFindBackButton.isEnabled()) {
                    return hasReplace ? fReplaceAllButton : fFindBackButton;
                } else {
                    return fWrapAround;
                }
            } else {
                // everything unsepcified falls here - includes fText
                return fText;
            }
        }

        // Returns the default Component to focus. This Component will be the first to receive focus when traversing down one 
        // focus traversal cycle root to another. aContainer must be a focus cycle root or a focus traversal policy provider.
        public Component getDefaultComponent(final Container containerObj) {
            // The find field gets focus first when the window is entered.
            return fText;
        }

        // Returns the Component that is the last component in the focus traversal order.
        public Component getLastComponent(final Container containerObj) {
            // Close ends the cycle, matching the forward order where Close leads back to the find
            // field.
            return fCloseButton;
        }
        
        // Returns the Component that is the first component in the focus traversal order.
        public Component getFirstComponent(final Container containerObj) {
            // The cycle starts at the find field, the same as the default component.
            return fText;
        }
    }
}
