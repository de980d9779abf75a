package com.mathworks.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ToolTipProvider;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * <p>
 * A {@link JComponent} package which produces a picker button. A picker button
 * consists of a picker button generating a dropdown menu in addition to
 * remembering which item was clicked, allowing for easy redos. The picker
 * button can be set to retain which item was most recently chosen or leave the
 * button untouched, forcing the user to have to reselect the desired item so as
 * not to include the use of an extra mouse click when the click needs to be
 * specifically after the dropdown menu is seen.
 * </p>
 * <p>
 * <blockquote>Note: The PickerButton is set to retain the last clicked button
 * by default. This behavior can be changed by using the
 * {@link #setActionTracking} with a "true" or "false" parameter.</blockquote>
 * </p>
 * There are three basic configurations for the PickerButton:
 * <li iconToTrack="Icon"> Large Button with dropdown To track the icon attached
 * to the big button, the <code>PickerButton(AbstractAction)</code> constructor
 * or the <code>PickerButton(String[], AbstractAction[], Icon,
 * AbstractAction, String)</code> constructor should be used to create the
 * PickerButton, and can be updated with
 * <code>PickerButton.setBigButtonIcon()</code>. </li>
 * <li iconToTrack="Action"> Large button w/ dropdown Disables tracking of the
 * label on the button; only tracks the Name clicked from the Dropdown Button.
 * The <code>PickerButton(String[], AbstractAction[], Icon[], String)</code>
 * constructor should be used to create the PickerButton, and can use
 * <code>PickerButton.setBigButtonIcon()</code> to change the picture on the big
 * button. </li>
 * <li iconToTrack="None"> The
 * <code>PickerButton(String[], AbstractAction[], Icon[])</code> constructor
 * should be used to create the PickerButton. This by default sets the big
 * button to track the Dropdown buttons, and can be changed with
 * <code>PickerButton.setActionTracking</code> .</li>
 */

public class PickerButton extends MJPanel {
    /**
     * fMainBtn must be assigned before fDropdownBtn is created, because the dropdown's constructor
     * aligns with it.
     */
    private final OverrideableToolTipTextButton fMainBtn;
    private final PickerDropdownButton fDropdownBtn;

    private AbstractAction fBigButtonAction;
    /**
     * This stays null until setDisabledToolTipText is called, so disabling the button clears its
     * tooltips until then.
     */
    private String fDisabledTooltip = null;
    private boolean fIsUserEnabled = true;
    /**
     * Tracking is on by default. Only the single-action constructor turns it off.
     */
    private boolean fActionTracking = true;
    private String fMainBtnTooltip;
    private String fDropdownBtnTooltip;
    private boolean fIsLocallyDisabled = false;

    /**
     * Creates a picker button with a dropdown which does not contain any
     * elements initially. Action tracking is turned off for this button.
     * 
     * @param bigButtonAction
     *            the action of the big button part
     */
    public PickerButton(AbstractAction bigButtonAction) {
        fMainBtn = new OverrideableToolTipTextButton(bigButtonAction);
        fMainBtn.hideText();
        // An empty tooltip and a BlankIcon are passed. setupBigButton skips setIcon for a
        // BlankIcon, so the icon from the action stays.
        setupBigButton("", new BlankIcon(), bigButtonAction);
        fDropdownBtn = new PickerDropdownButton();
        setUpButtonLayout();
        // initListeners is not called here. The button already runs bigButtonAction through its
        // own Action binding, and adding the listener would run it twice.
        fActionTracking = false;
    }

    /**
     * Creates a picker button which launches an action when the main button
     * part is clicked and allows user to specify the main button part's tooltip
     * as well as the options that show up on the dropdown menu.
     * 
     * @param menuItemText
     *            the long text list of items to display on the dropdown menu
     * @param menuItemAction
     *            the actions to perform for the list items on the dropdown menu
     * @param bigButtonIcon
     *            the icon to place on the "primary" big button part
     * @param bigButtonAction
     *            the action to perform on the big button part
     * @param bigButtonTooltip
     *            the tooltip to display for the big button part
     */
    public PickerButton(String[] menuItemText, AbstractAction[] menuItemAction, Icon bigButtonIcon, AbstractAction bigButtonAction, String bigButtonTooltip) {
        // This button is built from the icon alone. Clicks reach bigButtonAction only through
        // initListeners.
        fMainBtn = new OverrideableToolTipTextButton(bigButtonIcon);

        setupBigButton(bigButtonTooltip, bigButtonIcon, bigButtonAction);

        // With null images, every menu item gets a BlankIcon.
        fDropdownBtn = new PickerDropdownButton(menuItemText, menuItemAction, null);

        // setUpButtonLayout needs both buttons to exist, and it also builds the menu.
        setUpButtonLayout();
        initListeners();
    }

    /**
     * Creates a picker button which allows the user to specify the tooltip, as
     * well as the icon which remembers which item on the dropdown menu was
     * last clicked.
     * 
     * @param menuItemText
     *            the long text list of items to display on the dropdown menu
     * @param menuItemAction
     *            the actions to perform for the list items on the dropdown menu
     * @param compactButtonImages
     *            the computed icons to use for the small button
     * @param compactLabel
     *            the tooltip of the dropdown button
     */
    public PickerButton(String[] menuItemText, AbstractAction[] menuItemAction, Icon[] compactButtonImages, String compactLabel) {
        // The first entry seeds the big button. With null or empty arrays the big button has no
        // text, icon or action, and clicking it does nothing.
        String btnText = (menuItemText != null && menuItemText.length > 0 ? menuItemText[0] : null);
        final AbstractAction initialAction = ((menuItemAction != null && menuItemAction.length > 0) ? menuItemAction[0] : null);
        Icon btnImage = (compactButtonImages != null && compactButtonImages.length > 0 ? compactButtonImages[0] : null);

        fMainBtn = new OverrideableToolTipTextButton(btnImage);

        setupBigButton(btnText, btnImage, initialAction);

        fDropdownBtn = new PickerDropdownButton(menuItemText, menuItemAction, compactButtonImages);

        // Set the tooltip for the button
        fDropdownBtn.setToolTipText(MJUtilities.exciseMnemonic(compactLabel));

        setUpButtonLayout();
        initListeners();
    }

    /**
     * Creates a picker button which does not allow the user to specify the
     * tooltip. This button defaults to the first element in the dropdown menu
     * as the default item.
     * 
     * @param menuItemText
     *            the long text list of items to display on the dropdown menu
     * @param menuItemAction
     *            the actions to perform for the list items on the dropdown menu
     * @param compactButtonImages
     *            the computed icons to use for the small button
     */
    public PickerButton(String[] menuItemText, AbstractAction[] menuItemAction, Icon[] compactButtonImages) {
        String btnText = (menuItemText != null && menuItemText.length > 0 ? menuItemText[0] : null);
        final AbstractAction initialAction = ((menuItemAction != null && menuItemAction.length > 0) ? menuItemAction[0] : null);
        Icon btnImage = (compactButtonImages != null && compactButtonImages.length > 0 ? compactButtonImages[0] : null);

        fMainBtn = new OverrideableToolTipTextButton(btnImage);

        setupBigButton(btnText, btnImage, initialAction);

        fDropdownBtn = new PickerDropdownButton(menuItemText, menuItemAction, compactButtonImages);

        setUpButtonLayout();
        initListeners();
    }

    /**
     * fBigButtonAction is read on every click, so a menu pick that calls setupBigButton changes
     * what the next click runs.
     */
    private void initListeners() {
        fMainBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (fBigButtonAction != null) {
                    fBigButtonAction.actionPerformed(e);
                }
            }
        });
    }

    /**
     * The text is applied at once only while the button is disabled; otherwise
     * setEnabledLocally(false) applies it later.
     */
    protected void setDisabledToolTipText(String text) {
        fDisabledTooltip = MJUtilities.exciseMnemonic(text);
        if (!fMainBtn.isEnabled()) {
            fMainBtn.setToolTipText(fDisabledTooltip);
            fDropdownBtn.setToolTipText(fDisabledTooltip);
        }
    }

    /**
     * Sets up the component for given the components for the large button part
     * 
     * @param bigButtonText
     *            the text of the big button
     * @param bigButtonIcon
     *            the icon of the big button
     */
    protected void setupBigButton(String bigButtonText, Icon bigButtonIcon, AbstractAction bigButtonAction) {
        fBigButtonAction = bigButtonAction;
        fMainBtn.setToolTipText(MJUtilities.exciseMnemonic(bigButtonText));
        // A BlankIcon means "keep the current icon". Picking a menu item that has no image
        // therefore leaves the previous picture on the big button.
        if (!(bigButtonIcon instanceof BlankIcon)){
            fMainBtn.setIcon(bigButtonIcon);
        }

        // The accessible name gets the text as passed, without exciseMnemonic.
        fMainBtn.getAccessibleContext().setAccessibleName(bigButtonText);
    }

    /**
     * Sets up the configuration of the picker button
     * 
     */
    private void setUpButtonLayout() {
        fMainBtn.setName("Big Picker Button");
        fDropdownBtn.setName("Dropdown Picker Button");

        // BorderLayout lets the main button take any extra room while the dropdown keeps its
        // preferred width on the east side.
        setLayout(new BorderLayout());
        add(fMainBtn, BorderLayout.CENTER);
        add(fDropdownBtn, BorderLayout.EAST);

        fMainBtn.setMargin(new Insets(2, 3, 2, 3));
        fDropdownBtn.setMargin(new Insets(0, 1, 0, 1));
        MJToolBar.configureButton(fMainBtn);
        MJToolBar.configureButton(fDropdownBtn);

        // For example, maximum sizes of 24x22 for the main button and 12 wide for the dropdown
        // give 40x26.
        setMaximumSize(new Dimension(fMainBtn.getMaximumSize().width + fDropdownBtn.getMaximumSize().width + 4, fMainBtn.getMaximumSize().height + 4));
        //Except on the Mac, listen for mouse events on the child components
        //so both buttons show the rollover appearance together.
        if (!PlatformInfo.isMacintosh()) {
            MouseAdapter passMouseEventsOn = new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    // Rollover turns on only while the button is enabled both effectively and by
                    // the user. Exiting always turns it off.
                    if (fMainBtn.isEnabled() && fIsUserEnabled){
                        toggleAppearance(true);
                    }
                }

                public void mouseExited(MouseEvent e) {
                    toggleAppearance(false);
                }
            };
            fMainBtn.addMouseListener(passMouseEventsOn);
            fDropdownBtn.addMouseListener(passMouseEventsOn);
        }
        // The menu is filled from the arrays stored in the dropdown's constructor, once per
        // PickerButton.
        fDropdownBtn.setupMenu();
    }

    //Sets the rollover appearance of both buttons manually
    private void toggleAppearance(boolean on) {
        if (PlatformInfo.useWindowsXPAppearance()) {
            //With the Windows XP appearance the models'
            //rollover state must be set
            fMainBtn.getModel().setRollover(on);
            fDropdownBtn.getModel().setRollover(on);
        }else{
            // The argument is inverted, so hovering passes false.
            fMainBtn.setFlyOverAppearance(!on);
            fDropdownBtn.setFlyOverAppearance(!on);
        }
    }

    /**
     * Sets the tooltip text of the dropdown button part.
     * 
     */
    public void setBigButtonTooltipText(String tooltipText) {
        // This sets the dropdown part's tooltip, not the main button's.
        fDropdownBtn.setToolTipText(MJUtilities.exciseMnemonic(tooltipText));
    }

    public void setBigButtonIcon(Icon icon) {
        fMainBtn.setIcon(icon);
        // The button is invalidated and revalidated so a new icon size is laid out again.
        fMainBtn.invalidate();
        fMainBtn.revalidate();
    }

    /**
     * Determines whether the big button should remember the most recent
     * dropdown user selection or by default retain the most recent clicked
     * choice. true = track dropdown menu false = track self
     * 
     * @param doRedo
     *            true if the button should track the dropdown menu
     */
    public void setActionTracking(boolean doRedo) {
        // The change applies from the next menu click.
        fActionTracking = doRedo;
    }

    public boolean isActionTracking(){
        return fActionTracking;
    }
    
    /**
     * Sets the enabled state of this component, which controls whether the user
     * can interact with the components
     * 
     * @param isEnabled
     *            if true, user can interact with component; otherwise, they
     *            can't
     */
    public void setEnabled(boolean isEnabled) {
        // The user's choice is kept apart so setEnabledLocally can never enable what the user
        // disabled.
        fIsUserEnabled = isEnabled;
        super.setEnabled(isEnabled);          // JPanel
        fMainBtn.setEnabled(isEnabled);
        fDropdownBtn.setEnabled(isEnabled);

    }

    public void setDropDownEnabled(boolean isEnabled){
       // Only the dropdown changes; fIsUserEnabled and isEnabled are unaffected.
       fDropdownBtn.setEnabled(isEnabled);
    }
        
    public boolean isEnabled(){
         // This returns the user's requested state, not the effective state that setEnabledLocally
         // may have lowered.
         return fIsUserEnabled;
    }
    
    protected void setEnabledLocally(boolean isEnabled){
        // The effective state is the AND of the local and user states.
        super.setEnabled(isEnabled && fIsUserEnabled);
        fMainBtn.setEnabled(isEnabled && fIsUserEnabled);
        fDropdownBtn.setEnabled(isEnabled && fIsUserEnabled);
        
        // The true branch restores the tooltips saved when local disabling began.
        if (!isEnabled) {
            if (!fIsLocallyDisabled) {
                fMainBtnTooltip = fMainBtn.getToolTipText();
                fDropdownBtnTooltip = fDropdownBtn.getToolTipText();
                fIsLocallyDisabled = true;
            }
            fMainBtn.setToolTipText(fDisabledTooltip);
            fDropdownBtn.setToolTipText(fDisabledTooltip);
        }else if (fIsLocallyDisabled) {
            fMainBtn.setToolTipText(fMainBtnTooltip);
            fDropdownBtn.setToolTipText(fDropdownBtnTooltip);
            fIsLocallyDisabled = false;
        }
    }

    /**
     * Removes all of the elements from the dropdown menu.
     * 
     */
    public void removeAllMenuItems() {
        fDropdownBtn.removeAllMenuItems();
    }

    
	public void addMenuItems(String[] menuItemText, AbstractAction[] menuItemAction, Icon[] compactButtonImages) {
	    fDropdownBtn.addMenuItems(menuItemText, menuItemAction, compactButtonImages);
	}
	
	public void addMenuItem(String menuItemText, Icon icon, AbstractAction action) {
	    fDropdownBtn.addMenuItem(menuItemText, icon, action);
	}

	public void setPopupMenuCustomizer(PopupMenuCustomizer customizer) {
		fDropdownBtn.setPopupMenuCustomizer(customizer);
	}

	public JPopupMenu getPopupMenu() {
		return fDropdownBtn.getPopupMenu();
	}

	public void setToolTipText(String toolTip) {
		// This sets the main button's tooltip only; the panel gets none.
		fMainBtn.setToolTipText(toolTip);
	}

	public void setDropDownToolTipText(String toolTip) {
		fDropdownBtn.setToolTipText(toolTip);
	}

	/**
	 * An icon that paints nothing, used to reserve space.
	 */
	public static class BlankIcon implements Icon {
	    /**
	     * The default BlankIcon reserves 20 pixels of width and no height.
	     */
	    private int fWidth, fHeight;
	    public BlankIcon(int width, int height){
	        fWidth = width;
	        fHeight = height;
	    }
	    public BlankIcon(){
	        this(20, 0);
	    }
		public int getIconHeight() {
			return fHeight;
		}

		public int getIconWidth() {
			return fWidth;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {}
	}
	
	class PickerDropdownButton extends DropdownButton {
	    private String[] fItems;
	    private AbstractAction[] fActs;
	    private Icon[] fImages;

	    private Hashtable<Action, MJMenuItem> fMenusForActions = new Hashtable<Action, MJMenuItem>();
	    private ActionStatePropertyChangeListener iStateListener = new ActionStatePropertyChangeListener();
	    
	    public PickerDropdownButton() {
	        this(null, null, null);
	    }

	    public PickerDropdownButton(String[] items, AbstractAction[] acts, Icon[] images) {
	        // This relies on fMainBtn already being set; every PickerButton constructor creates it
	        // first.
	        setComponentToAlignWith(fMainBtn);
	        // The arrays are kept by reference and read later by setupMenu.
	        fItems = items;
	        fActs = acts;
	        fImages = images;
	    }

	    protected void setupMenu() {
	        MJMenuItem temp;
	        if (fItems != null) {
	            for (int ii = 0; ii < fItems.length; ii++) {
	                // fActs and any non-null fImages must be at least as long as fItems. A null
	                // image entry falls back to a BlankIcon.
	                if (fImages != null && fImages[ii] != null) {
	                    temp = createMenuItem(fItems[ii], fImages[ii], fActs[ii]);
	                } else {
	                    temp = createMenuItem(fItems[ii], new BlankIcon(), fActs[ii]);
	                }
	                menu.add(temp);
	                // Mapping each action to its item lets enabled changes reach the item. An
	                // action listed twice maps to the later item.
	                fMenusForActions.put(fActs[ii], temp);
	                // The listener makes the item's enabled state follow its action's state.
	                fActs[ii].addPropertyChangeListener(iStateListener);
	            }
	        }
	    }

	    private class ActionStatePropertyChangeListener implements PropertyChangeListener {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("enabled")) {
                    Action action = (Action)evt.getSource();
                    Boolean enabled = (Boolean)evt.getNewValue();
                    // Only items built by setupMenu are in the map. The listener is registered
                    // only on those actions.
                    MJMenuItem item = fMenusForActions.get(action);
                    item.setEnabled(enabled);
                }
            }
	        
	    }
	    private MJMenuItem createMenuItem(String name, Icon icon, AbstractAction action) {
	        // A null icon becomes a BlankIcon, so MenuListener never stores null.
	        icon = (icon == null) ? new BlankIcon() : icon;
	        MJMenuItem item = createPanelMenuItem(name, icon);
	        item.addActionListener(new MenuListener(name, icon, action));
	        return item;
	    }

	    /**
	     * Adds elements into the menu from the given arrays.
	     * 
	     * @param menuItemText
	     *            String array with names to be displayed
	     * @param menuItemAction
	     *            Action to be performed upon call being clicked.
	     * @param menuItemImages
	     *            icons of the items, may be null
	     */
	    public void addMenuItems(String menuItemText[], AbstractAction[] menuItemAction, Icon[] menuItemImages) {
	        // Items added here are not in fMenusForActions and get no state listener, so their
	        // enabled state does not follow their actions.
	        for (int ii = 0; ii < menuItemText.length; ii++) {
	            if (menuItemImages != null && menuItemImages[ii] != null) {
	                menu.add(createMenuItem(menuItemText[ii], menuItemImages[ii], menuItemAction[ii]));
	            } else {
	                menu.add(createMenuItem(menuItemText[ii], new BlankIcon(), menuItemAction[ii]));
	            }
	        }
	    }

	    /**
	     * Adds an element into the menu.
	     * 
	     * @param menuItemText
	     *            the text to be displayed
	     * @param action
	     *            the action to be performed for the call
	     */
	    public MJMenuItem addMenuItem(String menuItemText, Icon icon, AbstractAction action) {
	        MJMenuItem newItem = createMenuItem(menuItemText, icon, action);
	        menu.add(newItem);
	        return newItem;
	    }

	    public MJMenuItem insertMenuItem(String menuItemText, Icon icon, AbstractAction action, int index) {
	        MJMenuItem newItem = createMenuItem(menuItemText, icon, action);
	        menu.insert(newItem, index);
	        return newItem;
	    }
	    
	    /**
	     * Removes all of the elements from the dropdown menu.
	     * 
	     */
	    public void removeAllMenuItems() {
	        // Removing from the last index down keeps the remaining indexes valid.
	        for (int ii = menu.getComponentCount() - 1; ii >= 0; ii--) {
	            menu.remove(ii);
	        }
	        fMenusForActions.clear();
            // Listeners come off only the actions given at construction. fActs is kept, and
            // setupMenu is not run again.
            if (fActs != null) {
                for (AbstractAction act : fActs){
                    act.removePropertyChangeListener(iStateListener);
                }
            }
	        
	    }
	    
        protected MJMenuItem createPanelMenuItem(String text, Icon icon) {
            MJMenuItem item = super.createPanelMenuItem(text, icon);
            // Every panel item gets 2-pixel margins and a PanelMenuItemUI.
            setupItemUI(item);
            return item;
        }

        protected void setupItemUI(MJMenuItem menuItem) {
            menuItem.setMargin(new Insets(2,2,2,2));
            menuItem.setUI(new PanelMenuItemUI());
        }

    }

	/**
	 * An inner class to help the PickerButton keep track of the text, icon and
	 * action associated with whichever item in the menu was clicked.
	 */
	private class MenuListener extends AbstractAction {
		private AbstractAction fTheAction;
		private String fLabel;
		private Icon fIcon;

		public MenuListener(String label, Icon icon, AbstractAction action) {
			super(label, icon);
			fLabel = label;
			fIcon = icon;
			fTheAction = action;
		}

		public void actionPerformed(ActionEvent evt) {
			// The action runs before tracking updates the big button, so the button still shows
			// the previous choice while the action runs.
			fTheAction.actionPerformed(evt);
			// if tracking actions, the clicked item becomes the big button's action
			if (fActionTracking) {
				// The item's label becomes the big button's tooltip and accessible name, and its
				// icon replaces the button's picture unless it is a BlankIcon.
				setupBigButton(fLabel, fIcon, fTheAction);
			}
		}
	}

	static private class OverrideableToolTipTextButton extends MJButton {

        private ToolTipProvider fToolTipProvider;
        
        public OverrideableToolTipTextButton(Action a){
            super(a);
        }

        public OverrideableToolTipTextButton(Icon i){
            super(i);
        }

        public void setToolTipProvider(ToolTipProvider tip){
            fToolTipProvider = tip;
        }

        public String getToolTipText() {
            // A provider, when set, answers both tooltip getters. Text stored by setToolTipText is
            // used again once the provider is set back to null.
            return (fToolTipProvider == null ? super.getToolTipText() : fToolTipProvider.getToolTipText());
        }
        public String getToolTipText(MouseEvent event) {
            return (fToolTipProvider == null ? super.getToolTipText(event) : fToolTipProvider.getToolTipText(event));
        }
        
    }

    public void setToolTipProvider(ToolTipProvider tip) {
        // Only the main button uses the provider; the dropdown keeps its own tooltip.
        fMainBtn.setToolTipProvider(tip);
    }
}
