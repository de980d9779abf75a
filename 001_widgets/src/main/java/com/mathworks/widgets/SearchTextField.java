package com.mathworks.widgets;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.hints.IntelliHints;
import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.SelectAllUtils;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.ComponentUtils;
import com.mathworks.mwswing.FocusReturnHandler;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * A component that provides common <i>Search text field</i> functionality, such as auto-completion,
 * help text, clear button, etc.
 */
public final class SearchTextField {

    static {
        // Runs once when the class loads, before any constructor creates the JIDE hints,
        // select-all support or filter field used below.
        MJUtilities.initJIDE();
    }

    private final PromptingTextField fTextField;
    private JComponent fComponent;
    private JPopupMenu fOptionsPopupMenu;
    private PopupMenuCustomizer fOptionsMenuCustomizer;
    private final EventList<String> fHintsList;
    private List<Listener> fListeners;
    private FocusReturnHandler fFocusReturnHandler;
    private CustomListDataIntelliHints fIntelliHints;
    private boolean fShowHintsRequested;

    /**
     * Interface to listen for search text field events.
     */
    public static interface Listener {

        /**
         * Invoked when a search is requested for a search term.
         *
         * @param searchText search term
         */
        public void search(String searchText);

        /**
         * Invoked after the search term changes.
         *
         * @param searchText latest search text
         */
        public void searchTextChanged(String searchText);

        /**
         * Invoked when a search is cancelled (clear button clicked or escape pressed).
         */
        public void searchCancelled();
    }

    public SearchTextField() {
        // The constructors without a hints list pass an empty list with showHints false, so
        // fIntelliHints stays null and showIntelliHintsPopup throws.
        this(PromptingTextField.getDefaultPromptText(), null, new BasicEventList<String>(), false);
    }

    public SearchTextField(String promptText) {
        this(promptText, null, new BasicEventList<String>(), false);
    }

    public SearchTextField(String promptText, PopupMenuCustomizer optionsMenuCustomizer) {
        this(promptText, optionsMenuCustomizer, new BasicEventList<String>(), false);
    }

    public SearchTextField(List<String> hintsList) {
        this(PromptingTextField.getDefaultPromptText(), null, hintsList, true);
    }

    public SearchTextField(String promptText, List<String> hintsList) {
        this(promptText, null, hintsList, true);
    }

    public SearchTextField(String promptText, PopupMenuCustomizer optionsMenuCustomizer, List<String> hintsList) {
        this(promptText, optionsMenuCustomizer, hintsList, true);
    }

    private SearchTextField(String promptText, PopupMenuCustomizer optionsMenuCustomizer, List<String> hintsList, boolean showHints) {
        fListeners = new ArrayList<Listener>();
        fOptionsPopupMenu = new MJPopupMenu();

        // A null list is rejected even when hints are off, because fHintsList is final and
        // returned by getHintsList.
        if (hintsList == null) {
            throw new IllegalArgumentException("Hints list cannot be null");
        }

        fTextField = new PromptingTextField(promptText);
        fOptionsMenuCustomizer = optionsMenuCustomizer;
        fHintsList = GlazedLists.eventList(hintsList);

        // Must run after fTextField and fOptionsMenuCustomizer are assigned, since buildComponent
        // reads both to pick the buttons and popup menu.
        init();

        if (showHints) {
            fIntelliHints = new CustomListDataIntelliHints(fTextField, fHintsList);
            fTextField.addFocusListener(createTextComponentShowHintsFocusListener());
        }

        SelectAllUtils.install(fTextField, false);
    }

    private void init() {
        fComponent = buildComponent();
        fTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), createSearchAction());
        fTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), createCancelAction());
        // The listener fires for setText as well as typing, so setSearchText and clearing on
        // cancel also notify searchTextChanged.
        fTextField.getDocument().addDocumentListener(createDocumentListener());
    }

    private void searchRequested() {
        // Move the search text to the front of the hints list, without duplicates
        if (getSearchText().trim().length() > 0) {
            fHintsList.remove(getSearchText());
            fHintsList.add(0, getSearchText());
        }

        for (Listener listener : fListeners) {
            listener.search(getSearchText());
        }
    }

    private void searchTextChanged() {
        for (Listener listener : fListeners) {
            listener.searchTextChanged(getSearchText());
        }

        if (fIntelliHints != null) {
            // An empty field hides the popup and turns off auto popup; otherwise the no-context
            // branch of updateHints would pop up the whole list again.
            if (getSearchText().length() == 0) {
                fIntelliHints.hideHintsPopup();
                fIntelliHints.setAutoPopup(false);
            }
            else {
                fIntelliHints.setAutoPopup(true);
            }
        }
    }

    private void searchCancelled() {
        // Clear the text, move focus and notify the listeners
        if (fTextField.getText().length() > 0) {
            fTextField.setText("");
        }

        // Without enableFocusRelinquishing, Escape leaves focus in the field.
        if (fFocusReturnHandler == null) {
            fTextField.requestFocus();
        }
        else {
            fFocusReturnHandler.relinquishFocus();
        }

        for (Listener listener : fListeners) {
            listener.searchCancelled();
        }
    }

    /**
     * Enable relinquishing focus when the user presses escape.  Once the user presses escape this component
     * will automatically return focus to the component which had it before the SearchTextField got focus.
     */    
    public void enableFocusRelinquishing() {
        // Each call replaces the previous handler.
        fFocusReturnHandler = new FocusReturnHandler(fTextField);
    }

    public void requestFocus() {
        fTextField.requestFocusInWindow();
    }

    /** Convenience method allowing enabling/disabling of the whole component easily. */
    public void setEnabled(boolean enabled) {
        ComponentUtils.setComponentEnabled(getComponent(), enabled);
    }

    /** Shows the hints popup that can be used to auto-complete filter text field entries. */
    public void showIntelliHintsPopup() {
        if (fIntelliHints == null) {
            throw new IllegalStateException("IntelliHints are not turned on for this component.");
        }
        
        if (fTextField.hasFocus()) {
            fIntelliHints.showHintsPopup();
        }
        else {
            // The popup is only shown while the field has focus, so the request is deferred to the
            // focus listener. If focus is never gained the flag stays set until the next focus
            // gain.
            fShowHintsRequested = true;
            fTextField.requestFocusInWindow();
        }
    }

    /** Get a text component matcher editor that can be used to filter the search list */
    public <T> TextComponentMatcherEditor<T> createTextComponentMatcherEditor(TextFilterator<T> textFilterator) {
        return new TextComponentMatcherEditor<T>(fTextField, textFilterator);
    }

    /** @return document filter for filtering text entry to the filter text JTextComponent */
    public DocumentFilter getDocumentFilter() {
        // Null when the document is not an AbstractDocument or has no filter installed.
        DocumentFilter docFilter = null;

        if (fTextField.getDocument() instanceof AbstractDocument) {
            docFilter = ((AbstractDocument)fTextField.getDocument()).getDocumentFilter();
        }

        return docFilter;
    }

    /**
     * Sets the document filter for filtering text entry to the filter text JTextComponent.
     * This only has an effect if the document is an {@link AbstractDocument}.
     *
     * @param docFilter document filter for filtering text entry to the filter text JTextComponent
     */
    public void setDocumentFilter(DocumentFilter docFilter) {
        if (fTextField.getDocument() instanceof AbstractDocument) {
            ((AbstractDocument)fTextField.getDocument()).setDocumentFilter(docFilter);
        }
    }

    /**
     * Adds the specified listener.
     *
     * @param listener the listener to add
     */
    public void addSearchTextFieldListener(Listener listener) {
        // Duplicates are kept, so a listener added twice is notified twice; remove drops only one
        // occurrence.
        fListeners.add(listener);
    }

    /**
     * Removes the specified listener.
     *
     * @param listener the listener to remove
     */
    public void removeSearchTextFieldListener(Listener listener) {
        fListeners.remove(listener);
    }

    /** Select all search text in the field. */
    public void selectAllSearchText() {
        fTextField.selectAll();
    }

    // Creates and returns a search action that invokes the "search" listener.
    private Action createSearchAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                searchRequested();
            }
        };
    }

    // Creates and returns a cancel action that invokes the "cancel" listener.
    private Action createCancelAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                searchCancelled();
            }
        };
    }

    // Creates and returns a document listener that notifies of search text changes when the user types
    // anything in the search field.
    private DocumentListener createDocumentListener() {
        return new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                searchTextChanged();
            }

            public void removeUpdate(DocumentEvent event) {
                searchTextChanged();
            }

            public void changedUpdate(DocumentEvent event) {
                // attribute changes do not change the search text
            }
        };
    }

    // Creates and returns a custom popup menu listener that is only interested in the popup menu becoming visible event
    // in order to customize the menu on every popup event using the supplied menu customizer. The other events
    // are not supported.
    private PopupMenuListener createPopupMenuListener() {
        return new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {
                // Runs before every showing, so the customizer can rebuild the menu from current
                // state each time.
                fOptionsMenuCustomizer.customize(fOptionsPopupMenu);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
                // do nothing for now
            }

            public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
                // do nothing for now
            }
        };
    }

    // Creates a trivial action listener that will cause a search cancellation to occur.
    private ActionListener createCancelButtonActionListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                searchCancelled();
            }
        };
    }

    // Creates a FocusListener that is only interested in focus gained notifications, which in this case results
    // in force-showing the IntelliHints popup window using a flag to indicate that this was previously requested
    // by the user before focus was gained.
    private FocusListener createTextComponentShowHintsFocusListener() {
        return new FocusListener() {
            public void focusGained(FocusEvent focusEvent) {
                if (fShowHintsRequested) {
                    fIntelliHints.showHintsPopup();
                    fShowHintsRequested = false;
                }
            }

            public void focusLost(FocusEvent focusEvent) {
                // do nothing
            }
        };
    }

    private JComponent buildComponent() {
        JComponent comp;

        // Leopard is tested first because a Leopard machine also satisfies isMacintosh.
        if (PlatformInfo.isMacOSLeopardOrLater()) {
            comp = buildMacOSXLeopardOrLaterComponent();
        }
        else if (PlatformInfo.isMacintosh()) {
            comp = buildMacOSXTigerOrEarlierComponent();
        }
        else {
            comp = buildWindowsComponent();
        }

        return comp;
    }

    private JComponent buildWindowsComponent() {
        MJPanel thePanel = new MJPanel();
        // A field without a border contributes zero insets.
        Insets fieldInsets = fTextField.getBorder() == null ? new Insets(0, 0, 0, 0) : fTextField.getBorder().getBorderInsets(fTextField);

        // The panel takes over the field's border and background, and the field gets an empty
        // border of the same insets, so the text and buttons appear inside one frame.
        thePanel.setBorder(fTextField.getBorder());
        thePanel.setBackground(fTextField.getBackground());

        fTextField.setBorder(BorderFactory.createEmptyBorder(fieldInsets.top, fieldInsets.left, fieldInsets.bottom, fieldInsets.right));
        // With a null background the field shows its parent's background, which is the panel's.
        fTextField.setBackground(null);

        Component widgetButtonSet;

        if (fOptionsMenuCustomizer == null) {
            widgetButtonSet = WindowsWidgetFactory.createSearchAndClearButton(fTextField, createCancelButtonActionListener());
        }
        else {
            widgetButtonSet = WindowsWidgetFactory.createSearchWidgetButtonSet(
                    fTextField, createCancelButtonActionListener(), fOptionsPopupMenu, fOptionsMenuCustomizer
            );
        }

        // Column 1 grows with the panel; column 2 keeps the button set at its preferred width.
        FormLayout comboPanelFormlayout = new FormLayout("p:grow p", "p");
        CellConstraints layoutConstraints = new CellConstraints();
        PanelBuilder pb = new PanelBuilder(comboPanelFormlayout, thePanel);

        pb.add(fTextField, layoutConstraints.xywh(1, 1, 1, 1, "fill, center"));
        pb.add(widgetButtonSet, layoutConstraints.xywh(2, 1, 1, 1, "fill, fill"));

        return thePanel;
    }

    private JComponent buildMacOSXLeopardOrLaterComponent() {
        // These client properties are read by the Aqua look and feel; in this layout the field
        // itself is the returned component.
        fTextField.putClientProperty("JTextField.variant", "search");
        fTextField.putClientProperty("JTextField.Search.CancelAction", createCancelButtonActionListener());

        // Only put an option popup menu on if the user supplied an optionsMenuCustomizer
        if (fOptionsMenuCustomizer != null) {
            fTextField.putClientProperty("JTextField.Search.FindPopup", fOptionsPopupMenu);
            fOptionsPopupMenu.addPopupMenuListener(createPopupMenuListener());
        }

        return fTextField;
    }

    private JComponent buildMacOSXTigerOrEarlierComponent() {
        // Replaces the MJPopupMenu made in the constructor, because the JIDE filter field needs a
        // JidePopupMenu and the cast below depends on this assignment.
        fOptionsPopupMenu = new JidePopupMenu();
        fOptionsPopupMenu.addPopupMenuListener(createPopupMenuListener());

        QuickListFilterField filterField = createCustomJideFilterField((JidePopupMenu)fOptionsPopupMenu);

        if (fOptionsMenuCustomizer == null) {
            filterField.setIcon(MiscellaneousIcon.MAGNIFYING_GLASS_GREY.getIcon());
        }
        else {
            // Empty menu item to ensure the popup menu button is shown
            fOptionsPopupMenu.add(new MJMenuItem());
        }

        return filterField;
    }

    private QuickListFilterField createCustomJideFilterField(final JidePopupMenu popupMenu) {
        // Custom subclass supplying our own popup menu, text field and cancel behavior
        return new QuickListFilterField() {
            protected JidePopupMenu createContextMenu() {
                return popupMenu;
            }

            protected JTextField createTextField() {
                // The filter field reuses this class's text field, so the key bindings, document
                // listener and hints installed on fTextField stay in effect.
                return fTextField;
            }

            protected AbstractButton createButton() {
                AbstractButton button = super.createButton();
                // The JIDE button keeps its default behavior and also cancels the search.
                button.addActionListener(createCancelButtonActionListener());
                return button;
            }
        };
    }

    /**
     * Returns the component that displays this view.
     *
     * @return the top level component
     */
    public JComponent getComponent() {
        // Depends on the platform: on Leopard or later this is the text field itself, elsewhere a
        // wrapping panel or filter field.
        return fComponent;
    }

    /**
     * Returns the current search text.
     *
     * @return search text
     */
    public String getSearchText() {
        return fTextField.getText();
    }

    /**
     * Sets the new search text.
     *
     * @param searchText new search text
     */
    public void setSearchText(String searchText) {
        fTextField.setText(searchText);
    }

    /**
     * Returns the list of hints.
     *
     * @return possible values for the IntelliHints
     */
    public List<String> getHintsList() {
        // Searches reorder this list in place, moving each non-blank search term to the front.
        return fHintsList;
    }

    private IntelliHints getIntelliHints() {
        return fIntelliHints;
    }

    private class CustomListDataIntelliHints extends ListDataIntelliHints {

        CustomListDataIntelliHints(final JTextComponent textComponent, List model) {
            super(textComponent, model);
        }

        // Overridden so that the hints popup also shows the whole list when no text has been typed yet.
        public boolean updateHints(Object context) {
            // If some auto-complete context exists, go with the default behavior
            if (context != null && context.toString().trim().length() != 0) {
                // Null or blank context shows the full list instead of filtering.
                return super.updateHints(context);
            }
            else {
                // Otherwise show the whole completion list
                return updateHintsNoContext();
            }
        }

        private boolean updateHintsNoContext() {
            setListData(getCompletionList().toArray());
            // Returns false for an empty list, so no popup is shown with nothing in it.
            return !(getCompletionList().isEmpty());
        }

        // Accepting a hint also triggers a search; the popup methods are overridden to allow access from the
        // enclosing class
        @Override
        public void acceptHint(Object o) {
            super.acceptHint(o);
            // Runs after the superclass has applied the hint, so listeners receive the accepted
            // text.
            searchRequested();
        }

        @Override
        protected void showHintsPopup() {
            super.showHintsPopup();
        }

        @Override
        protected void hideHintsPopup() {
            super.hideHintsPopup();
        }
    }
}
