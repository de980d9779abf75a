/*
 * Wraps a PromptingTextField in a search widget: the constructors configure the field and call
 * init, which builds the displayed component and binds Enter to requestSearch and Esc to
 * clearSearch. Every text insertion or removal reaches searchTextChanged through a document
 * listener, and all three events fan out to the registered Listener objects in registration order.
 * On macOS Leopard or later the field itself becomes the component and is styled through client
 * properties. Otherwise it is embedded in a panel next to a search-and-clear button, or a button
 * set with an options popup when a PopupMenuCustomizer was supplied.
 */
package com.mathworks.widgets;

import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.matchers.SearchEngineTextMatcherEditor;
import ca.odell.glazedlists.swing.SearchEngineTextFieldMatcherEditor;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.SelectAllUtils;
import com.mathworks.mwswing.ComponentUtils;
import com.mathworks.mwswing.FocusReturnHandler;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * SearchTextField is a prompting text field with a cancel button and an optional options
 * popup menu. Pressing Enter requests a search and pressing Esc clears it; registered
 * listeners are notified of searches, search text changes and cleared searches.
 */
public final class SearchTextField implements ComponentBuilder {
    
    public static final String TEXT_COMPONENT_NAME = "PromptingTextField";
    
    static {
        // Runs once when the class loads, so it happens before the SelectAllUtils.install call
        // made by every constructor.
        MJUtilities.initJIDE();
    }

    private final PromptingTextField fTextField;
    private JComponent fComponent;
    /**
     * Created eagerly but only shown when an options customizer exists; the Mac build attaches it
     * as the find popup and the default build hands it to the widget factory.
     */
    private JPopupMenu fOptionsPopupMenu = new MJPopupMenu();
    /**
     * Null unless the two-argument constructor received one; null selects the plain
     * search-and-clear button and skips the Mac find popup.
     */
    private PopupMenuCustomizer fOptionsMenuCustomizer;
    /**
     * Listeners are called in insertion order; adding the same listener twice makes it fire twice,
     * and remove drops only the first occurrence.
     */
    private List<Listener> fListeners = new ArrayList<Listener>();
    /**
     * Stays null until enableFocusRelinquishing is called; clearSearch checks it to choose where
     * focus goes.
     */
    private FocusReturnHandler fFocusReturnHandler;

    public SearchTextField() {
        this(PromptingTextField.getDefaultPromptText(), null);
    }

    /**
     * @param promptString Prompt text of the field
     */
    public SearchTextField(String promptString) {
        this(promptString, (PopupMenuCustomizer) null);
    }

    /**
     * Delegates with a null customizer, so this variant never shows the options popup; the menu is
     * attached as the field's context menu instead.
     */
    public SearchTextField(String promptString, KeyEventPreprocessor keyEventPreprocessor,
                           MJPopupMenu menu) {
        this(new PromptingTextField(promptString, keyEventPreprocessor), null);
        
        if (menu != null) {
            fTextField.addContextMenu(menu);
        }
    }

    public SearchTextField(String promptString, PopupMenuCustomizer customizer) {
        this(new PromptingTextField(promptString), customizer);
    }

    /**
     * All public constructors end here; both fields must be assigned before init, because
     * buildComponent reads fTextField and fOptionsMenuCustomizer.
     */
    private SearchTextField(PromptingTextField textField, PopupMenuCustomizer optionsMenuCustomizer) {
        assert textField != null : "Supplied text field cannot be null";

        fTextField = textField;
        fOptionsMenuCustomizer = optionsMenuCustomizer;

        fTextField.setName(TEXT_COMPONENT_NAME);
        fTextField.getAccessibleContext().setAccessibleName(WidgetUtils.lookup("searchTextField.accessibleName"));
        
        init();
        SelectAllUtils.install(fTextField, false);
    }

    /**
     * Initialization
     */
    private void init() {
        // Must run before getComponent or setEnabled are used, since both rely on fComponent.
        fComponent = buildComponent();

        // Bind Enter and Esc on the textfield to the search and cancel actions. Each action is
        // its own key in the action map.
        Action searchAction = createSearchAction();
        Action cancelAction = createCancelAction();
        fTextField.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), searchAction);
        fTextField.getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), cancelAction);
        // The input map stores the Action object itself as the binding key, so each action is
        // registered under itself to make the lookup resolve.
        fTextField.getActionMap().put(searchAction, searchAction);
        fTextField.getActionMap().put(cancelAction, cancelAction);

        // Also fires for programmatic setText calls, so clearSearch and setSearchText notify
        // searchTextChanged too.
        fTextField.getDocument().addDocumentListener(createDocumentListener());
    }

    public void requestSearch() {
        for (Listener listener : fListeners) {
            listener.search(getSearchText());
        }
    }

    private void searchTextChanged() {
        for (Listener listener : fListeners) {
            listener.searchTextChanged(getSearchText());
        }
    }

    public void clearSearch() {
        // Skipped when already empty to avoid a spurious change event; otherwise listeners receive
        // searchTextChanged("") before searchCleared.
        if (fTextField.getText().length() > 0) {
            fTextField.setText("");
        }

        // Without a focus return handler the field keeps focus after clearing; with one, focus is
        // handed back through that handler.
        if (fFocusReturnHandler == null) {
            fTextField.requestFocus();
        } else {
            fFocusReturnHandler.relinquishFocus();
        }

        for (Listener listener : fListeners) {
            listener.searchCleared();
        }
    }

    public void enableFocusRelinquishing() {
        // Calling this again replaces the previous handler with a new one bound to the same field.
        fFocusReturnHandler = new FocusReturnHandler(fTextField);
    }

    public void requestFocus() {
        fTextField.requestFocusInWindow();
    }

    public void setEnabled(boolean enabled) {
        ComponentUtils.setComponentEnabled(getComponent(), enabled);
    }

    public void setPromptText(final String promptText) {
        fTextField.setPromptText(promptText);
    }

    public <T> TextComponentMatcherEditor<T> createTextComponentMatcherEditor(TextFilterator<T> filterator) {
        return new TextComponentMatcherEditor<T>(fTextField, filterator);
    }

    public <T> SearchEngineTextMatcherEditor<T> createSearchEngineTextMatcherEditor(TextFilterator<T> filterator,
                                                                                    Set<SearchEngineTextMatcherEditor.Field<T>> fields) {
        SearchEngineTextMatcherEditor<T> matcher =
                new SearchEngineTextFieldMatcherEditor<T>(fTextField, filterator);
        matcher.setFields(fields);
        // Each notification reposts the field's action event so the matcher editor, which watches
        // that field, refilters; every call of this method registers one more such listener and
        // none is removed.
        addSearchTextFieldListener(new Listener() {
            private void doFilter() {
                fTextField.postActionEvent();
            }
            
            public void search(String searchText) { doFilter(); }
            public void searchTextChanged(String searchText) { doFilter(); }
            public void searchCleared() { doFilter(); }
        });
        
        return matcher;
    }

    public DocumentFilter getDocumentFilter() {
        // Stays null when the document is not an AbstractDocument or has no filter installed.
        DocumentFilter result = null;
        if (fTextField.getDocument() instanceof AbstractDocument) {
            result = ((AbstractDocument) fTextField.getDocument()).getDocumentFilter();
        }
        return result;
    }

    public void setDocumentFilter(DocumentFilter documentFilter) {
        // Has no effect when the document is not an AbstractDocument.
        if (fTextField.getDocument() instanceof AbstractDocument) {
            ((AbstractDocument) fTextField.getDocument()).setDocumentFilter(documentFilter);
        }
    }

    public void addSearchTextFieldListener(Listener listener) {
        fListeners.add(listener);
    }

    public void removeSearchTextFieldListener(Listener listener) {
        fListeners.remove(listener);
    }

    public void selectAllSearchText() {
        fTextField.selectAll();
    }

    public JTextComponent getTextComponent() {
        return fTextField;
    }

/*************
 * 
 * SWING COMPONENT SPECIFIC CODE BELOW
 * 
 *************/

    /**
     * Pressing Enter will trigger this action.
     * 
     * @return Action that requests a search.
     */
    private Action createSearchAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                requestSearch();
            }
        };
    }

    /**
     * Pressing Esc will trigger this action.
     * 
     * @return Action that clears the search.
     */
    private Action createCancelAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                clearSearch();
            }
        };
    }

    private DocumentListener createDocumentListener() {
        return new DocumentListener() {
            public void insertUpdate(DocumentEvent documentEvent) {
                searchTextChanged();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                searchTextChanged();
            }

            public void changedUpdate(DocumentEvent documentEvent) {
                /* This method isn't handled for plain text fields. */
            }
        };
    }

/*************
 * 
 * END - SWING COMPONENT SPECIFIC CODE
 * 
 *************/

    /**
     * Listener that is called whenever the search popup is shown.
     * 
     * @return PopupMenuListener that customizes the options menu.
     */
    private PopupMenuListener createPopupMenuListener() {
        // Only installed by the Mac build when a customizer exists, so fOptionsMenuCustomizer is
        // non-null here; the menu is customized again each time before it becomes visible.
        return new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {
                fOptionsMenuCustomizer.customize(fOptionsPopupMenu);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {/*Empty*/
            }

            public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {/*Empty*/
            }
        };
    }

    private ActionListener createCancelButtonActionListener() {
        // The cancel button, in both builds, does the same as pressing Esc.
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearSearch();
            }
        };
    }

    private JComponent buildComponent() {
        // On Leopard or later the returned component is the text field itself; otherwise it is a
        // wrapping panel.
        JComponent comp = PlatformInfo.isMacOSLeopardOrLater()
            ? buildMacOSXLeopardOrLaterComponent()
            : buildDefaultComponent();
        // Records this builder on whichever component is returned, so it can be found from the
        // component.
        comp.putClientProperty("mwjavaguitest.instance", this);
        return comp;
    }

    private JComponent buildDefaultComponent() {
        MJPanel panel = new MJPanel();
        
        // Insets are read before the borders are swapped: the field's border moves onto the panel
        // and the field gets an empty border of equal size, e.g. insets 2,4,2,4 become an empty
        // 2,4,2,4 border, so the text keeps its spacing while the outline encloses both field and
        // button.
        final Insets textFieldBorderInsets = (fTextField.getBorder() == null) ?
                                       new Insets(0,0,0,0) :
                                       fTextField.getBorder().getBorderInsets(fTextField);

        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(), fTextField.getBorder()));
        // The color is copied into a new Color before the field's background is cleared to null,
        // so the panel color shows behind the field.
        panel.setBackground(new Color(fTextField.getBackground().getRGB()));
        fTextField.setBorder(BorderFactory.createEmptyBorder(textFieldBorderInsets.top, textFieldBorderInsets.left,
                                                             textFieldBorderInsets.bottom, textFieldBorderInsets.right));
        fTextField.setBackground(null);
	
        // Without a customizer only the search-and-clear button is built; with one, the button set
        // also opens fOptionsPopupMenu.
        final Component searchAndCancelButton = fOptionsMenuCustomizer == null
                ? WindowsWidgetFactory.createSearchAndClearButton(fTextField, createCancelButtonActionListener())
                : WindowsWidgetFactory.createSearchWidgetButtonSet(fTextField, createCancelButtonActionListener(),
                                                                 fOptionsPopupMenu, fOptionsMenuCustomizer);

        // Column one grows to take the spare width for the field; column two keeps the button at
        // its preferred size, in a single row.
        FormLayout layout = new FormLayout("d:grow, p", "p");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, panel);

        builder.add(fTextField,             cc.xywh(1, 1, 1, 1, "fill, center"));
        builder.add(searchAndCancelButton,  cc.xywh(2, 1, 1, 1, "fill, fill"));

        return panel;
    }

    private JComponent buildMacOSXLeopardOrLaterComponent() {
        // These client properties style the field as a search field with its own cancel action.
        fTextField.putClientProperty("JTextField.variant", "search");
        fTextField.putClientProperty("JTextField.Search.CancelAction", createCancelButtonActionListener());
        if (fOptionsMenuCustomizer != null) {
            // Without a customizer no find popup is set and the popup listener is not installed.
            fTextField.putClientProperty("JTextField.Search.FindPopup", fOptionsPopupMenu);
            fOptionsPopupMenu.addPopupMenuListener(createPopupMenuListener());
        }

        return fTextField;
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.ComponentBuilder#getComponent()
     */
    public JComponent getComponent() {
        return fComponent;
    }

    public String getSearchText() {
        return fTextField.getText();
    }

    public void setSearchText(String string) {
        fTextField.setText(string);
    }

    public void setSearchSelection(int start, int end) {
        // Offsets are character positions in the field's text, as for JTextComponent.select.
        fTextField.select(start, end);
    }

    /**
     * search fires on Enter, searchTextChanged on every insertion or removal, and searchCleared on
     * Esc or the cancel button.
     */
    public interface Listener {
        public void search(String searchText);

        public void searchTextChanged(String searchText);

        public void searchCleared();
    }

}
