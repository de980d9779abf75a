/*
 * Builds the find-and-replace panel. It holds a search field, a replace field shown only when the
 * chosen look-in target allows replacing, a look-in chooser, three option check boxes and the
 * action buttons. A PropertyChangeSupport publishes the state the dialog reads: the option bits,
 * the selected look-in and its client, whether replace is allowed, and the default button. The
 * panel also listens to that support itself, re-running the layout when replace permission changes
 * and keeping the boxes in step with the options. The find and replace buttons pass their work to
 * FindDialog.runWithCurrentSettings, and the look-in list is rebuilt whenever FindClientRegistry
 * reports changed look-ins.
 */
package com.mathworks.widgets.find;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MComponentInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.FocusTraversalPolicyBuilder;

import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

public final class FindPanel implements ComponentBuilder {
    private final MJButton fFindButton;
    private final MJButton fFindBackButton;
    private final MJButton fReplaceButton;
    private final MJButton fReplaceAllButton;
    private final MJButton fCloseButton;
    private final MJCheckBox fMatchCase;
    private final MJCheckBox fWrapAround;
    private final MJCheckBox fWholeWord;
    private final MJComboBox fSearchText;
    private final MJComboBox fReplaceText;
    private final MJComboBox fLookInCombo;
    private final MJLabel fReplaceLabel;
    private final MJLabel fFindLabel;
    private final MJLabel fLookinLabel;
    private final MJPanel fPanel;

    private final PropertyChangeSupport fPropertySupport = new PropertyChangeSupport(this);
    /**
     * Starts as Close and moves between Close and Find Next as the search field empties or fills;
     * listeners learn of each move through DEFAULT_BUTTON_PROPERTY.
     */
    private MJButton fDefaultButton;
    /**
     * Bit mask of the check-box options: 1 is match case, 2 wrap around and 4 whole word, the same
     * bits FindPrefs reads and writes. It stays 0 during construction, so the boxes start cleared
     * until setOptions is called.
     */
    private int fCurrentOptions;
    /**
     * True only while runWithoutReactingToComboBoxChange runs its code; the look-in item listener
     * and the button-enabling update both do nothing while it is set.
     */
    private boolean fDisableComboBoxReactions;

    static final String DEFAULT_BUTTON_PROPERTY = "default-button";
    static final String REPLACE_ALLOWED_PROPERTY = "replace-allowed";
    static final String CLIENT_PROPERTY = "client";
    static final String LOOKIN_PROPERTY = "look-in";
    static final String OPTIONS_PROPERTY = "options";

    public static final String FIND_TOOL_CONTEXT = "FindTools";

    FindPanel() {
        fFindButton = createFindNextButton();
        fFindBackButton = createFindPreviousButton();
        fReplaceButton = createButton("Replace", "Replace Button", new FindRunnable() {
            public void run(final FindClientInterface fci, final FindEvent event) {
                fci.replace(event);
            }
        });
        fReplaceAllButton = createButton("ReplaceAll", "ReplaceAll Button", new FindRunnable() {
            public void run(final FindClientInterface fci, final FindEvent event) {
                fci.replaceAll(event);
            }
        });
        fCloseButton = createButtonWithRunnable("Close", "Close Button", new Runnable() {
            public void run() {
                FindDialog.getInstance().close();
            }
        });
        // No search text exists yet, so Close is the starting default; the enabled-state update
        // swaps it to Find Next once text is typed.
        fDefaultButton = fCloseButton;

        fSearchText = createSearchTextCombo();
        fReplaceText = createReplaceTextCombo();
        fLookInCombo = createLookInCombo();
        // Fills the look-in combo from the registry; it must come after the combo is created and
        // before layoutPanel, which asks isReplaceAllowed of the current selection.
        refreshLookInCombo(null, null);
        // Each box gets the option bit it toggles, matching the bits FindPrefs stores.
        fMatchCase = createCheckBox("Matchcase", "Match Case Checkbox", 1);
        fWholeWord = createCheckBox("Wholeword", "Whole Word Checkbox", 4);
        fWrapAround = createCheckBox("Wraparound", "Wrap Around Checkbox", 2);

        fFindLabel = new MJLabel(FindDialog.BUNDLE.getString("label.Findwhat"));
        fReplaceLabel = new MJLabel(FindDialog.BUNDLE.getString("label.Replacewith"));
        fLookinLabel = new MJLabel(FindDialog.BUNDLE.getString("label.Lookin"));

        fPanel = new MJPanel();
        fPanel.setName("Dialog Panel");
        // The first layout uses the look-in chosen above; the listener added next re-runs it
        // whenever replace permission changes.
        layoutPanel();
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                if (event.getPropertyName().equals(REPLACE_ALLOWED_PROPERTY)) {
                    layoutPanel();
                }
            }
        });
        // The changed client arrives with its look-ins, which lets refreshLookInCombo switch to
        // that client's first look-in if the old selection disappeared.
        FindClientRegistry.addListener(new FindClientRegistryListener() {
            public void lookinsChanged(final FindClientInterface fci, final List<LookinItem> lookins) {
                refreshLookInCombo(fci, lookins);
            }
        });
    }

    void addPropertyChangeListener(final PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    void removePropertyChangeListener(final PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    void addPropertyChangeListener(final String property, final PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(property, listener);
    }

    void removePropertyChangeListener(final String property, final PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(property, listener);
    }


    int getOptions() {
        return fCurrentOptions;
    }

    /**
     * PropertyChangeSupport skips equal int values, so setting the same mask again notifies no
     * one; otherwise each check box's options listener updates its tick.
     */
    void setOptions(final int options) {
        final int oldOptions = fCurrentOptions;
        fCurrentOptions = options;
        fPropertySupport.firePropertyChange(OPTIONS_PROPERTY, oldOptions, fCurrentOptions);
    }

    String getSearchText() {
        return getCurrentText(fSearchText);
    }

    /**
     * Only the first line of a multi-line text goes into the field, after leading and trailing
     * line feeds are dropped.
     */
    void setSearchText(final String searchText) {
        fSearchText.setSelectedItem(getFirstNonBlankLine(searchText));
    }

    List<String> getSearchHistory() {
        return getHistory(fSearchText);
    }

    void setSearchHistory(List<String> searchHistory) {
        setHistory(fSearchText, searchHistory);
    }

    String getReplaceText() {
        return getCurrentText(fReplaceText);
    }

    void setReplaceText(final String replaceText) {
        fReplaceText.setSelectedItem(replaceText);
    }

    List<String> getReplaceHistory() {
        return getHistory(fReplaceText);
    }

    void setReplaceHistory(List<String> replaceHistory) {
        setHistory(fReplaceText, replaceHistory);
    }

    boolean isReplaceAllowed() {
        // False when nothing is selected, which keeps the replace row hidden.
        return getLookIn() != null && getLookIn().isReplaceAllowed();
    }

    LookinItem getLookIn() {
        return (LookinItem)fLookInCombo.getSelectedItem();
    }

    void setLookIn(final LookinItem item) {
        fLookInCombo.setSelectedItem(item);
    }

    void setLookIn(final FindClientInterface client) {
        // Picks the first look-in the registry lists for that client, so the registry needs at
        // least one look-in for it.
        setLookIn(FindClientRegistry.getLookins(client).get(0));
    }

    /**
     * Pushes the current search and replace texts to the front of their histories.
     */
    void notifyInvokeOrRun() {
        updateComboBox(fSearchText);
        updateComboBox(fReplaceText);
    }

    private void changeDefaultButton(final MJButton button) {
        final MJButton oldButton = fDefaultButton;
        fDefaultButton = button;
        // Fires only if the button actually changed, since PropertyChangeSupport skips equal
        // non-null values.
        fPropertySupport.firePropertyChange(DEFAULT_BUTTON_PROPERTY, oldButton, fDefaultButton);
    }

    private MJComboBox createSearchTextCombo() {
        // Starts with one empty entry so the field shows blank; updateComboBox removes that entry
        // once real text is pushed.
        MJComboBox textCombo = new MJComboBox(new DefaultComboBoxModel(new String[] {""}));
        textCombo.setName("Find Field");
        textCombo.getAccessibleContext().setAccessibleName(FindDialog.BUNDLE.getString("label.Findwhat"));
        textCombo.setActionCommand("FindWhat");
        textCombo.setEditable(true);
        // Only the search field drives button enabling; the replace field has no such listeners.
        updateEnabledStatesOnChange(textCombo);
        fixCaret(textCombo);
        return textCombo;
    }

    private static MJComboBox createReplaceTextCombo() {
        MJComboBox textCombo = new MJComboBox(new DefaultComboBoxModel(new String[] {""}));
        textCombo.setName("Replace Field");
        textCombo.getAccessibleContext().setAccessibleName(FindDialog.BUNDLE.getString("label.Replacewith"));
        textCombo.setActionCommand("ReplaceWith");
        textCombo.setEditable(true);
        fixCaret(textCombo);
        return textCombo;
    }

    private MJComboBox createLookInCombo() {
        // Placeholder with a blank name, no client and no replace permission, standing as the
        // selection until the registry supplies look-ins.
        final LookinItem iEmptySelection = new LookinItem("", null, false);
        final MJComboBox lookInCombo = new MJComboBox(new DefaultComboBoxModel(new LookinItem[] {iEmptySelection}));
        lookInCombo.setName("Look In Field");
        lookInCombo.getAccessibleContext().setAccessibleName(FindDialog.BUNDLE.getString("label.Lookin"));
        lookInCombo.setActionCommand("LookIn");
        lookInCombo.setEditable(false);
        lookInCombo.addItemListener(new ItemListener() {
            // Last selection this listener reported; old values come from here rather than the
            // event, so one selection change yields one reported transition.
            private LookinItem iLastLookIn;

            public void itemStateChanged(final ItemEvent event) {
                // Skipped during runWithoutReactingToComboBoxChange, so the clear-and-refill in
                // refreshLookInCombo reports nothing until the final selection. A repeated event
                // for the same item fires nothing, because PropertyChangeSupport ignores equal old
                // and new values.
                if (!fDisableComboBoxReactions) {
                    final LookinItem oldValue = iLastLookIn;
                    iLastLookIn = (LookinItem)lookInCombo.getSelectedItem();
                    fPropertySupport.firePropertyChange(LOOKIN_PROPERTY, oldValue, iLastLookIn);
                    // Client and replace permission come from the same old and new items, so the
                    // three properties change together; the replace-allowed change is what
                    // triggers layoutPanel.
                    fPropertySupport.firePropertyChange(CLIENT_PROPERTY, oldValue == null ? null : oldValue.getClient(),
                        iLastLookIn == null ? null : iLastLookIn.getClient());
                    fPropertySupport.firePropertyChange(REPLACE_ALLOWED_PROPERTY, oldValue != null && oldValue.isReplaceAllowed(),
                        iLastLookIn != null && iLastLookIn.isReplaceAllowed());
                }
            }
        });
        return lookInCombo;
    }

    private static MJButton createButton(final String label, final String name, final FindRunnable code) {
        return createButtonWithRunnable(label, name, new Runnable() {
            public void run() {
                // The FindRunnable is not called directly; FindDialog.runWithCurrentSettings
                // supplies the client and event it receives.
                FindDialog.runWithCurrentSettings(code);
            }
        });
    }

    private static MJButton createButtonWithKeybindings(final String label, final String name, final FindRunnable findRunnable,
                                                        final String keyBinding) {
        final MJAbstractAction action = new MJAbstractAction() {
            public void actionPerformed(final ActionEvent event) {
                FindDialog.runWithCurrentSettings(findRunnable);
            }
        };
        // Registers the action under the FindTools key context with the given binding name, so its
        // keys can be installed on the button below.
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(FIND_TOOL_CONTEXT, keyBinding, action);
        final MJButton button = createButtonFromAction(action, name);
        // The action was created without a name, so the label is set on the button here.
        button.setText(FindDialog.BUNDLE.getString("button." + label));
        // The keys go into the window-wide input map, so the shortcut works while focus is
        // anywhere in the window, not only on the button.
        MatlabKeyBindings.getManager().addKeyBindings(action, getButtonInputMap(button));
        MatlabKeyBindings.getManager().addToActionMap(action, button.getActionMap());
        return button;
    }

    private static void fixCaret(final MJComboBox combo) {
        // On X11, the editor gets a caret that is safe to use there
        if (PlatformInfo.isXWindows()) {
            final JTextComponent text = (JTextComponent)combo.getEditor().getEditorComponent();
            text.setCaret(new SafeX11Caret());
        }
    }

    private static ExtendedInputMap getButtonInputMap(final MJButton button) {
        // A plain map is wrapped in an MComponentInputMap whose parent is the old map, so existing
        // bindings still resolve; a map that is already an ExtendedInputMap is reused as is.
        InputMap inputMap = button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (!(inputMap instanceof ExtendedInputMap)) {
            final MComponentInputMap mInputMap = new MComponentInputMap(button);
            mInputMap.setParent(inputMap);
            button.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, mInputMap);
            inputMap = mInputMap;
        }
        return (ExtendedInputMap)inputMap;
    }

    private static MJButton createButtonWithRunnable(final String label, final String name, final Runnable code) {
        return createButtonFromAction(new MJAbstractAction(FindDialog.BUNDLE.getString("button." + label)) {
            public void actionPerformed(final ActionEvent event) {
                code.run();
            }
        }, name);
    }

    private static MJButton createButtonFromAction(final MJAbstractAction action, final String name) {
        action.setTip(null);
        final MJButton button = new MJButton(action);
        button.setName(name);
        return button;
    }

    private MJCheckBox createCheckBox(final String label, final String name, final int option) {
        final MJCheckBox box = new MJCheckBox(FindDialog.BUNDLE.getString("option." + label));
        // One permit per box stops feedback loops. A click calls setOptions, whose options event
        // reaches this box's own listener while the permit is held, so the box is not set again.
        // Likewise, an outside setOptions ticks the box without the item listener calling
        // setOptions back. Other boxes hold their own permits and still sync.
        final Semaphore lock = new Semaphore(1);
        box.setSelected((fCurrentOptions & option) != 0);
        box.setName(name);
        box.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent event) {
                if (lock.tryAcquire()) {
                    if (box.isSelected()) {
                        // Example: options 2 with match case ticked gives 2 | 1 = 3; unticking it
                        // gives 3 & ~1 = 2.
                        setOptions(getOptions() | option);
                    } else {
                        setOptions(getOptions() & ~option);
                    }
                    lock.release();
                }
            }
        });
        addPropertyChangeListener(OPTIONS_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                if (lock.tryAcquire()) {
                    box.setSelected((getOptions() & option) != 0);
                    lock.release();
                }
            }
        });
        return box;
    }

    private void layoutPanel() {
        // Clears all children first, since this runs again each time replace permission changes.
        fPanel.removeAll();
        final boolean replaceAllowed = isReplaceAllowed();
        // Columns 1, 3 and 5 hold labels, fields and buttons, with gaps between them; a fifth
        // content row exists only when replace is allowed.
        final PanelBuilder builder = new PanelBuilder(new FormLayout("p 3dlu 140dlu:grow 10dlu p",
            replaceAllowed ? "p 4dlu p 4dlu p 4dlu p 10dlu p" : "p 4dlu p 4dlu p 4dlu p"), fPanel);
        builder.setDefaultDialogBorder();
        final CellConstraints constraints = new CellConstraints();
        builder.add(fFindLabel, constraints.xy(1, 1));
        builder.add(fSearchText, constraints.xy(3, 1));
        // The offset shifts rows below the replace row. With replace allowed o is 2, so look-in
        // goes to row 5 and Close and the options to row 9; without it they sit in rows 3 and 7,
        // leaving row 5 empty.
        final int o = replaceAllowed ? 2 : 0;
        builder.add(fLookinLabel, constraints.xy(1, o + 3));
        builder.add(fLookInCombo, constraints.xy(3, o + 3));
        builder.add(fFindButton, constraints.xy(5, 1));
        builder.add(fFindBackButton, constraints.xy(5, 3));
        builder.add(fCloseButton, constraints.xy(5, o + 7));
        if (replaceAllowed) {
            builder.add(fReplaceLabel, constraints.xy(1, 3));
            builder.add(fReplaceText, constraints.xy(3, 3));
            builder.add(fReplaceButton, constraints.xy(5, 5));
            builder.add(fReplaceAllButton, constraints.xy(5, 7));
        }
        final PanelBuilder optionsBuilder = new PanelBuilder(new FormLayout("p 3dlu p 3dlu p", "p"));
        optionsBuilder.getPanel().setName("Options Panel");
        optionsBuilder.add(fMatchCase, constraints.xy(1, 1));
        optionsBuilder.add(fWholeWord, constraints.xy(3, 1));
        optionsBuilder.add(fWrapAround, constraints.xy(5, 1));
        // The options panel spans the label and field columns (1 to 3) on the same row as Close.
        builder.add(optionsBuilder.getPanel(), constraints.xywh(1, o + 7, 3, 1));
        // Needed because the set of children changes after the panel may already be shown.
        fPanel.revalidate();
        fPanel.repaint();
    }

    FocusTraversalPolicy createFocusTraversalPolicy() {
        // Tab order runs from the search and replace fields through look-in and the three option
        // boxes to the buttons, ending on Close.
        final FocusTraversalPolicyBuilder policyBuilder = new FocusTraversalPolicyBuilder(fSearchText, fCloseButton);
        policyBuilder.addNextStep(fReplaceText);
        policyBuilder.addNextStep(fLookInCombo);
        policyBuilder.addNextStep(fMatchCase);
        policyBuilder.addNextStep(fWholeWord);
        policyBuilder.addNextStep(fWrapAround);
        policyBuilder.addNextStep(fFindButton);
        policyBuilder.addNextStep(fFindBackButton);
        policyBuilder.addNextStep(fReplaceButton);
        policyBuilder.addNextStep(fReplaceAllButton);
        policyBuilder.addNextStep(fCloseButton);
        return policyBuilder.getPolicy();
    }

    private void updateEnabledStatesOnChange(final MJComboBox comboBox) {
        final Runnable update = new Runnable() {
            public void run() {
                if (!fDisableComboBoxReactions) {
                    // The text always comes from the search field; when it is empty, every find
                    // and replace button is disabled and Close becomes the default.
                    final boolean result = getCurrentText(fSearchText).length() > 0;
                    fFindButton.setEnabled(result);
                    fFindBackButton.setEnabled(result);
                    fReplaceButton.setEnabled(result);
                    fReplaceAllButton.setEnabled(result);
                    if (!result) {
                        changeDefaultButton(fCloseButton);
                    } else if (fDefaultButton == fCloseButton) {
                        changeDefaultButton(fFindButton);
                    }
                }
            }
        };
        // Enter, caret moves and combo actions all re-run the check, so typing, pasting and
        // picking a history entry each refresh the buttons.
        comboBox.addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent event) {
                final int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.VK_ENTER) {
                    update.run();
                }
            }
        });
        ((JTextComponent)comboBox.getEditor().getEditorComponent()).addCaretListener(new CaretListener() {
            public void caretUpdate(final CaretEvent event) {
                update.run();
            }
        });
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                update.run();
            }
        });
    }

    /**
     * Reads the editor's live text rather than the selected item, so typed but uncommitted text
     * counts.
     */
    private static String getCurrentText(final MJComboBox combo) {
        final JTextComponent text = (JTextComponent)combo.getEditor().getEditorComponent();
        return text.getText();
    }

    private void runWithoutReactingToComboBoxChange(final Runnable code) {
        // The finally resets the flag even if the code throws, so the combo listeners can't stay
        // switched off.
        fDisableComboBoxReactions = true;
        try {
            code.run();
        } finally {
            fDisableComboBoxReactions = false;
        }
    }

    private void refreshLookInCombo(final FindClientInterface currentFci, final List<LookinItem> lookins) {
        // Saved before the list is cleared, because removeAllItems drops the selection.
        final LookinItem selectedItem = (LookinItem)fLookInCombo.getSelectedItem();
        final List<LookinItem> currentItems = new ArrayList<LookinItem>();
        runWithoutReactingToComboBoxChange(new Runnable() {
            public void run() {
                fLookInCombo.removeAllItems();
                // The list is always rebuilt from the registry's full set; the lookins argument
                // only supplies a fallback selection.
                currentItems.addAll(FindClientRegistry.getAllLookins());
                for (final LookinItem item : currentItems) {
                    fLookInCombo.addItem(item);
                }
            }
        });
        LookinItem itemToSelect = selectedItem;
        // Falls back to the changed client's first look-in when a client is given, the old
        // selection is gone and that client has look-ins; otherwise the old selection is restored.
        // Example: selection X dropped from the registry with client look-ins [A, B] selects A.
        if (currentFci != null && itemToSelect != null && !currentItems.contains(itemToSelect) && !lookins.isEmpty()) {
            itemToSelect = lookins.get(0);
        }
        // Runs with reactions on, so the look-in listener reports any change from the last
        // reported selection.
        fLookInCombo.setSelectedItem(itemToSelect);
    }

    public void requestFocus() {
        fSearchText.requestFocus();
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public MJButton getDefaultButton() {
        return fDefaultButton;
    }

    private void updateComboBox(final MJComboBox box) {
        runWithoutReactingToComboBoxChange(new Runnable() {
            public void run() {
                final String text = getCurrentText(box);
                // Blank text is never added to the history.
                if (text.length() == 0) {
                    return;
                }
                // Example: items [a, b, ""] with text b become [b, a, ""]; b is then selected and
                // the blank entry dropped, leaving [b, a].
                box.removeItem(text);
                box.insertItemAt(text, 0);
                box.setSelectedIndex(0);
                box.removeItem("");
                // Caps the history by dropping the entry at index 20, which is the oldest when one
                // item has just been added to a list of 20.
                if (box.getItemCount() > 20) {
                    box.removeItemAt(20);
                }
            }
        });
    }

    private static List<String> getHistory(final MJComboBox box) {
        // The current text goes first, and the LinkedHashSet drops later duplicates while keeping
        // order: text c with items [a, c] gives [c, a].
        final Set<String> list = new LinkedHashSet<String>();
        list.add(getCurrentText(box));
        // Sadly no API for this
        for (int i = 0; i < box.getItemCount(); i++) {
            list.add(box.getItemAt(i).toString());
        }
        return new ArrayList<String>(list);
    }

    private static void setHistory(final MJComboBox box, final List<String> searchText) {
        // Duplicates are dropped, keeping each first occurrence; an empty list leaves the combo
        // with no items.
        box.removeAllItems();
        if (!searchText.isEmpty()) {
            for (final String item : new LinkedHashSet<String>(searchText)) {
                box.addItem(item);
            }
            // Drop any empty entry from the history
            box.removeItem("");
            // Selecting the list's first entry makes it the field's text.
            box.setSelectedItem(searchText.get(0));
        }
    }

    private static String getFirstNonBlankLine(final String text) {
        // Only line feeds are trimmed before splitting. Example: "\n\nfoo\nbar\n" becomes
        // "foo\nbar" and then "foo"; null gives an empty string.
        return text == null ? "" : StringUtils.stripEnd(StringUtils.stripStart(text, "\n"), "\n").split("\n")[0];
    }

    /**
     * Static, so callers can create a button with this action and its find-next binding without a
     * FindPanel.
     */
    public static MJButton createFindNextButton() {
        return createButtonWithKeybindings("Next", "Find Button", new FindRunnable() {
            public void run(final FindClientInterface fci, final FindEvent event) {
                fci.findForward(event);
            }
        }, "find-next");
    }

    public static MJButton createFindPreviousButton() {
        return createButtonWithKeybindings("Previous", "Find Back Button", new FindRunnable() {
            public void run(final FindClientInterface fci, final FindEvent event) {
                fci.findBack(event);
            }
        }, "find-previous");
    }
}
