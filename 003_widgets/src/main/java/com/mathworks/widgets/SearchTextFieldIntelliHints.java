package com.mathworks.widgets;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SeparatorList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.impl.swing.SwingThreadProxyEventList;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.EventListModel;

import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.popup.JidePopup;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;

/**
 * An extension of the Jide IntelliHints to fit with the mwt SearchTextField.  This provides the ability
 * for hints to be displayed while the user is typing a query.  These hints are grouped by their category
 * types, and these categories can be shown to the user.
 */
public class SearchTextFieldIntelliHints
{

    private final SearchTextField fSearchTextField;
    /**
     * Built before the constructor body runs, but the matcher reads fSearchTextField only when it
     * is evaluated. That first happens when fFilterList is constructed, so fSearchTextField must
     * be assigned before that line.
     */
    private final Matcher<SearchTextFieldHint> fMatcher = createMatcher();
    private final EventList<SearchTextFieldHint> fRawHints;
    private final FilterList<SearchTextFieldHint> fFilterList;
    private final CustomJideIntelliHints fIntelliHints;
    /**
     * Assigned only in createPopup, but the list listener dereferences it after every list change.
     */
    private JidePopup fPopup;

    /**
     * Set when a show is requested while the text component lacks focus. The focus listener
     * consumes it once focus arrives.
     */
    private boolean fShowHintsRequested;

    /**
     * Creates the SearchTextFieldIntelliHints with an empty list of hints.
     *
     * @param field the SearchTextField the IntelliHints are built around.
     */
    public SearchTextFieldIntelliHints(SearchTextField field)
    {
        this(field, new ArrayList<SearchTextFieldHint>());
    }

    /**
     * Creates the SearchTextFieldIntelliHints with an initial list of hints.
     *
     * @param searchTextField the SearchTextField the IntelliHints are built around.
     * @param hints The initial list of hints.
     */
    public SearchTextFieldIntelliHints(SearchTextField searchTextField,
                                       List<SearchTextFieldHint> hints)
    {
        Validate.notNull(searchTextField, "The search text field cannot be null.");
        Validate.notNull(hints, "The hints list cannot be null.");

        fSearchTextField = searchTextField;
        fSearchTextField.addSearchTextFieldListener(createSearchTextFieldListener());
        fSearchTextField.getTextComponent().addFocusListener(createTextComponentShowHintsFocusListener());

        //Build the data structures to hold the hints.
        //The order of these components from back to front is:
        //[EventList] -> [FilterList] -> [SwingThreadProxyEventList] -> [EventListModel] -> [CustomJideIntelliHints]
        fRawHints = GlazedLists.threadSafeList(GlazedLists.<SearchTextFieldHint>eventList(hints));
        // The FilterList evaluates fMatcher against the current search text as soon as it is
        // built, so fSearchTextField must already be set.
        fFilterList = new FilterList<SearchTextFieldHint>(fRawHints, fMatcher);
        // Must follow fFilterList, because the hints object wraps fFilterList in its Swing proxy
        // list.
        fIntelliHints = new CustomJideIntelliHints(fSearchTextField.getTextComponent());
    }

    /**
     * Creates a Matcher that determines if the filter of the FilterList should include
     * a given hint.
     *
     * @return The Matcher that determines inclusion in the FilterList.
     */
    private Matcher<SearchTextFieldHint> createMatcher()
    {
        return new Matcher<SearchTextFieldHint>()
        {
            public boolean matches(SearchTextFieldHint item)
            {
                // Trimmed, so leading and trailing spaces never affect matching. Each hint's own
                // category decides whether it matches.
                String filterText = fSearchTextField.getSearchText().trim();
                return item.getCategory().matches(item, filterText);
            }
        };
    }

    /**
     * Creates the Listener for the search text field.
     *
     * @return The SearchTextField.Listener.
     */
    private SearchTextField.Listener createSearchTextFieldListener()
    {
        return new SearchTextField.Listener()
        {
            public void search(String searchText)
            {
                addCurrentTextAsHint();
            }

            public void searchTextChanged(String newText)
            {
                doSearchTextChanged();
            }

            public void searchCleared()
            {
            }
        };
    }

    /**
     * This method is called when the text in the search field is changed.
     * The purpose of the search is to change the matching on the FilterList of
     * the SearchTextFieldIntelliHints, forcing the list to evaluate the filter.
     * Once the filter has been evaluated the listeners of those SearchTextFieldHints
     * are notified and those that do not match are removed from view.
     */
    private void doSearchTextChanged()
    {
        // The matcher reads the search text live, so passing the same instance again forces every
        // hint to be re-evaluated against the new text.
        fFilterList.setMatcher(fMatcher);

        // This tests the untrimmed length. Text made only of spaces keeps auto popup on, while the
        // matcher sees an empty string.
        if (fSearchTextField.getSearchText().length() == 0)
        {
            hideHintsPopup();
            fIntelliHints.setAutoPopup(false);
        }
        else
        {
            fIntelliHints.setAutoPopup(true);
        }
    }

    /**
     * Creates the FocusListener for the core text component.  This is needed to ensure proper
     * displaying behavior.  A requested showHintsPopup is deferred until the
     * focusGained event.  This ensures that the hints popup is added on EDT in the proper order.
     *
     * @return The FocusListener that shows a requested hints popup.
     */
    private FocusListener createTextComponentShowHintsFocusListener()
    {
        return new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                if (fShowHintsRequested)
                {
                    fIntelliHints.showHintsPopup();
                    fShowHintsRequested = false;
                }
            }

            public void focusLost(FocusEvent e)
            {
            }
        };
    }

    /**
     * Adds the current search text as a hint for later use.
     */
    public void addCurrentTextAsHint()
    {
        // Whitespace-only text is never stored as a hint.
        String searchText = fSearchTextField.getSearchText().trim();
        if (searchText.length() > 0)
        {
            //Try to remove the old one and add one to the beginning of the list.
            removeHint(new SearchTextFieldHint(searchText));
            // Together with the preceding remove, this moves an existing equal hint to the front
            // instead of adding a duplicate. The most recent search ends up at index 0.
            addHintToBeginning(new SearchTextFieldHint(searchText));
        }
    }

    /**
     * Adds a hint to the beginning of the list of possible hints.
     *
     * @param hint The hint to add.
     */
    public void addHintToBeginning(SearchTextFieldHint hint)
    {
        fRawHints.add(0, hint);
    }

    /**
     * Adds a list of hints to the list of possible hints.
     *
     * @param hints The hints to be added.
     */
    public void addHints(List<SearchTextFieldHint> hints)
    {
        fRawHints.addAll(hints);
    }

    /**
     * Removes a hint from the list of possible hints.
     *
     * @param hint The hint to remove.
     */
    public void removeHint(SearchTextFieldHint hint)
    {
        fRawHints.remove(hint);
    }

    /**
     * Removes all of the hints from a particular category from the Search Text Field Intelli Hints.
     * @param category The category to remove.
     */
    public void removeAllHintsInCategory(SearchTextFieldHint.Category category)
    {
        Validate.notNull(category, "The given Category cannot be null.");

        // Removing through the iterator avoids skipping the element that would shift into a
        // removed index.
        Iterator<SearchTextFieldHint> iterator = fRawHints.iterator();
        while (iterator.hasNext())
        {
            SearchTextFieldHint curHint = iterator.next();
            if (curHint.getCategory().equals(category))
            {
                iterator.remove();
            }
        }
    }

    /**
     * Returns an unmodifiable view on the list of hints.
     *
     * @return The list of hints.
     */
    public List<SearchTextFieldHint> getHints()
    {
        // This is a read-only live view, so later adds and removes show through it.
        return Collections.unmodifiableList(fRawHints);
    }

    /**
     * Shows the hint category headers for the hints.
     */
    public void showCategoryHeaders()
    {
        fIntelliHints.showCategoryHeaders();
    }

    /**
     * Show the history hint popup menu.
     */
    public void showHintsPopup()
    {
        //Without this check, there is a problem with showHintsPopup being called when the core
        //component doesn't have focus, requesting focus too, and the actual showPopup trying
        //to run on EDT before the focus was gained.
        if (fSearchTextField.getTextComponent().hasFocus())
        {
            fIntelliHints.showHintsPopup();
        }
        else
        {
            fShowHintsRequested = true;
            // The popup is shown by the focus listener once focus is actually gained, not here.
            fSearchTextField.getTextComponent().requestFocusInWindow();
        }
    }

    /**
     * Hide the history hint popup menu.
     */
    public void hideHintsPopup()
    {
        fIntelliHints.hideHintsPopup();
    }

    private class CustomJideIntelliHints extends ListDataIntelliHints
    {
        private final SwingThreadProxyEventList<SearchTextFieldHint> iSwingProxyList;
        private EventListModel<SearchTextFieldHint> iListModel;

        private CustomJideIntelliHints(JTextComponent searchTextComponent)
        {
            super(searchTextComponent, new ArrayList<Object>());

            // The proxy delivers filter changes on the EDT, so the Swing list model sees them
            // there even when hints are edited from other threads.
            iSwingProxyList = new SwingThreadProxyEventList<SearchTextFieldHint>(fFilterList);
            iSwingProxyList.addListEventListener(createListEventListener());
            iListModel = new EventListModel<SearchTextFieldHint>(iSwingProxyList);
            // Replaces the model built from the empty list passed to super. From here on, rows
            // come only from the filter chain.
            getList().setModel(iListModel);

            initKeyboardActions();
        }

        /**
         * The old model is disposed so it stops listening to the proxy list before a new model is
         * installed over it.
         */
        private void showCategoryHeaders()
        {
            //This won't show the category headers if there are none, but not a big deal as long as
            //you are showing all possible categories in the menu.

            iListModel.dispose();
            
            // Rows are grouped by category with a header row per group. A group needs at least one
            // hint to get a header, and at most 1000 hints are shown under it, so a group of 1200
            // shows 1000.
            SeparatorList<SearchTextFieldHint> sortedSeperatorList = new SeparatorList<SearchTextFieldHint>(iSwingProxyList,
                                                                                                            createGroupByCategoryComparator(),
                                                                                                            1, 1000);
            iListModel = new EventListModel<SearchTextFieldHint>(sortedSeperatorList);
            getList().setModel(iListModel);
        }

        private void initKeyboardActions()
        {
            final JList list = getList();
            // These replace the list's own navigation so that moving the selection skips separator
            // rows.
            list.getActionMap().put(SELECT_NEXT_ROW_ACTION_NAME, createNextAction());
            list.getActionMap().put(SELECT_PREVIOUS_ROW_ACTION_NAME, createPreviousAction());
            list.getActionMap().put(PAGE_UP_ACTION_NAME, createPageUpAction());
            list.getActionMap().put(PAGE_DOWN_ACTION_NAME, createPageDownAction());
        }

        //Resizes the popup, or hides it when no hints match
        private ListEventListener<SearchTextFieldHint> createListEventListener()
        {
            return new ListEventListener<SearchTextFieldHint>()
            {
                @Override
                public void listChanged(ListEvent<SearchTextFieldHint> listChanges)
                {
                    // Deferred so the check runs after the list model has processed this change.
                    // It tests fFilterList, so separator rows never count as matches.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            if (fFilterList.isEmpty())
                            {
                                hideHintsPopup();
                            }
                            else
                            {
                                fPopup.packPopup();
                            }
                        }
                    });
                }
            };
        }

        @Override
        protected JidePopup createPopup()
        {
            fPopup = super.createPopup();
            // The size comes from the list's getPreferredScrollableViewportSize instead of user
            // resizing.
            fPopup.setResizable(false);

            Color borderColor = PlatformInfo.isMacintosh() ? UIManager.getColor("ScrollBar.background") : UIManager.getColor("controlDkShadow");
            fPopup.setPopupBorder(BorderFactory.createLineBorder(borderColor));
            return fPopup;
        }

        /**
         * The one hints list. It is made when first asked for: the constructor uses it before the
         * library builds the popup around it.
         */
        private JList iList;

        @Override
        protected JList createList()
        {
            if (iList == null)
            {
                iList = doCreateList();
                iList.setSelectionModel(new CustomSelectionModel());
                iList.setCellRenderer(createListCellRenderer());
                iList.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            }
            return iList;
        }

        private JList doCreateList()
        {
            return new JList()
            {
                @Override
                public Dimension getPreferredScrollableViewportSize()
                {
                    Insets insets = getTextComponent().getInsets();

                    // The width is never less than the list's preferred width. For a field 200
                    // wide with insets left 4 and right 6, the value is 200 - 4 - 6 / 2 = 193.
                    int width = Math.max(getTextComponent().getWidth() - insets.left - insets.right / 2, getPreferredSize().width);
                    int height = getPreferredSize().height;

                    Rectangle bounds = WindowUtils.computeTextPopupBounds(new Dimension(width, height),
                                                                          new Dimension(width, 0),
                                                                          getTextComponent(),
                                                                          WindowUtils.TextPopupLocation.BELOW_PREFERRED);

                    // The size of the computed popup bounds, not the raw preferred size, becomes
                    // the viewport size.
                    return new Dimension(bounds.width, bounds.height);
                }
            };
        }

        /**
         * Update the hints popup menu, the filtering will be done on the events.
         *
         * @param enteredText the current text in the text component.
         * @return true if popup will be shown
         */
        public boolean updateHints(Object enteredText)
        {
            // enteredText is ignored because fFilterList already holds the filtered hints. The
            // popup shows only when at least one hint matches.
            return !fFilterList.isEmpty();
        }

        /**
         * Called when a hint is accepted.
         *
         * @param hint The hint accepted.
         */
        public void acceptHint(Object hint)
        {
            super.acceptHint(hint);

            // The accepted hint becomes the newest entry at the front of the list.
            addCurrentTextAsHint();

            //Make sure the current search result will update
            fSearchTextField.requestSearch();
        }

        /**
         * Left empty so the list model is fed only through fFilterList.
         */
        protected void setListData(Object[] listData)
        {
            //ignore this event, should only be done thru filterList
        }

        /**
         * Redeclared here so the enclosing class can call it through fIntelliHints. The inherited
         * protected method from another package is not reachable otherwise. The same applies to
         * showHintsPopup and hideHintsPopup.
         */
        protected JList getList()
        {
            return createList();
        }

        /**
         * These keys are forwarded from the text field to the list, where they reach the replaced
         * actions.
         */
        public KeyStroke[] getDelegateKeyStrokes()
        {
            return new KeyStroke[]{
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
                KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0)
            };
        }

        protected void showHintsPopup()
        {
            // Cleared so that no row from an earlier display is preselected.
            getList().clearSelection();
            // false: a request of the program, not the automatic popup while typing.
            super.showHintsPopup(false);
        }

        protected void hideHintsPopup()
        {
            super.hideHintsPopup();
        }

        /**
         * Model rows are either hints or SeparatorList.Separator headers. index must be within the
         * model's range.
         */
        private boolean canSelect(int index)
        {
            //Separators should not be selectable.
            return getList().getModel().getElementAt(index) instanceof SearchTextFieldHint;
        }
    }

    private class CustomSelectionModel extends DefaultListSelectionModel
    {
        private CustomSelectionModel()
        {
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        public void setSelectionInterval(int index1, int index2)
        {
            // Requests for separator rows are dropped and the selection stays as it was.
            assert index1 == index2 : "Only a single item can be selected.";

            if (fIntelliHints.canSelect(index1))
            {
                super.setSelectionInterval(index1, index2);
            }
        }
    }

    public static final String SELECT_NEXT_ROW_ACTION_NAME = "selectNextRow";
    public static final String SELECT_PREVIOUS_ROW_ACTION_NAME = "selectPreviousRow";
    public static final String PAGE_UP_ACTION_NAME = "scrollUp";
    public static final String PAGE_DOWN_ACTION_NAME = "scrollDown";


    private Action createNextAction()
    {
        return new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // With nothing selected, getSelectedIndex is -1, so this starts at row 0.
                int next = fIntelliHints.getList().getSelectedIndex() + 1;
                selectRowFavoringNext(next);
            }
        };
    }

    private Action createPreviousAction()
    {
        return new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                int prev = fIntelliHints.getList().getSelectedIndex() - 1;
                selectRowFavoringPrevious(prev);
            }
        };
    }

    private Action createPageUpAction()
    {
        return new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                JList list = fIntelliHints.getList();
                int index;
                // If the lead row is already the first visible row, this jumps one page up. With
                // the visible top at y=300 and height 100, it probes y=200, clamped at 0.
                // Otherwise it goes to the first visible row.
                if (list.getFirstVisibleIndex() == list.getLeadSelectionIndex())
                {
                    Point firstVisibleLocation = list.getVisibleRect().getLocation();
                    firstVisibleLocation.y = Math.max(0, list.getVisibleRect().y - list.getVisibleRect().height);
                    index = list.locationToIndex(firstVisibleLocation);
                }
                else
                {
                    index = list.getFirstVisibleIndex();
                }

                // If no selectable row lies at or above index, the search falls back to rows below
                // it.
                if (!selectRowFavoringPrevious(index))
                {
                    selectRowFavoringNext(index);
                }
            }
        };
    }

    private Action createPageDownAction()
    {
        return new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                JList list = fIntelliHints.getList();
                int index;
                // If the lead row is already the last visible row, this probes the last pixel of
                // the next page. With top 0 and height 100, that is y=199. locationToIndex gives
                // the nearest cell, so probing past the end lands on the last row.
                if (list.getLastVisibleIndex() == list.getLeadSelectionIndex())
                {
                    Point firstVisibleLocation = list.getVisibleRect().getLocation();
                    firstVisibleLocation.y += list.getVisibleRect().height * 2 - 1;
                    index = list.locationToIndex(firstVisibleLocation);
                }
                else
                {
                    index = list.getLastVisibleIndex();
                }

                // If no selectable row lies at or below index, the search falls back to rows above
                // it.
                if (!selectRowFavoringNext(index))
                {
                    selectRowFavoringPrevious(index);
                }
            }
        };
    }

    //These next two methods will try to move the selection up/down from the given index, but if no row is
    //selectable they will return false.

    //If the given index is not a valid index, this will start at the next valid index down until it is
    //able to select a row but if it can't then it will return false.
    private boolean selectRowFavoringPrevious(int index)
    {
        while (index >= 0)
        {
            if (fIntelliHints.canSelect(index))
            {
                JList list = fIntelliHints.getList();
                list.setSelectedIndex(index);
                list.ensureIndexIsVisible(index);
                break;
            }
            index--;
        }

        // Reports success when the selection ended on the index where the loop stopped.
        return index >= 0 && fIntelliHints.getList().getSelectedIndex() == index;
    }


    //If the given index is not a valid index, this will start at the next valid index up until it is
    //able to select a row but if it can't then it will return false.
    private boolean selectRowFavoringNext(int index)
    {
        JList list = fIntelliHints.getList();

        // An index at or beyond the row count skips the loop entirely.
        while (index < list.getModel().getSize())
        {
            if (fIntelliHints.canSelect(index))
            {
                list.setSelectedIndex(index);
                list.ensureIndexIsVisible(index);
                break;
            }
            index++;
        }

        return fIntelliHints.getList().getSelectedIndex() == index;
    }

    private static Comparator<SearchTextFieldHint> createGroupByCategoryComparator()
    {
        return new Comparator<SearchTextFieldHint>()
        {
            public int compare(SearchTextFieldHint o1, SearchTextFieldHint o2)
            {
                // Groups, and so the header order, follow the Category ordering.
                return o1.getCategory().compareTo(o2.getCategory());
            }
        };
    }

    private static ListCellRenderer createListCellRenderer()
    {
        return new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
            {
                JLabel rendererValue = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof SeparatorList.Separator)
                {
                    // Every hint in a group shares a category under the comparator, so the first
                    // hint names the header.
                    prepareSeparatorRenderer(rendererValue, ((SearchTextFieldHint) ((SeparatorList.Separator) value).getGroup().get(0)).getCategory());
                }
                else
                {
                    assert (value instanceof SearchTextFieldHint) : "Only SearchTextFieldHints should be in the list.";
                    prepareHintRenderer(rendererValue, (SearchTextFieldHint) value);
                }

                return rendererValue;
            }
        };
    }

    private static void prepareSeparatorRenderer(JLabel rendererComponent, SearchTextFieldHint.Category category)
    {
        rendererComponent.setText(category.getDisplayString());
        // The header is drawn in the disabled color, which marks it as a non-selectable row.
        rendererComponent.setForeground(UIManager.getColor("MenuItem.disabledForeground"));
        rendererComponent.setFont(rendererComponent.getFont().deriveFont(Font.BOLD));
        rendererComponent.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    }

    private static void prepareHintRenderer(JLabel rendererComponent, SearchTextFieldHint hint)
    {
        rendererComponent.setText(hint.getDisplayString());
        rendererComponent.setFont(rendererComponent.getFont().deriveFont(Font.PLAIN));
        // Hints are indented 15 against 5 for headers, so they read as nested under their
        // category. The font is set back to plain because the renderer instance is reused after
        // bold header rows.
        rendererComponent.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 5));
    }
}
