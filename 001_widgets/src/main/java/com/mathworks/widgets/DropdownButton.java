package com.mathworks.widgets;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * A JButton subclass that displays a popup menu after a button press.
 */

public class DropdownButton extends MJButton implements ItemSelectable {

    protected static URL arrowURL = null;
    protected static URL disabledArrowURL = null;

    protected MJPopupMenu menu;

    protected Object value;
    private PopupMenuCustomizer fCustomizer;
    private boolean fInternalAction;
    private boolean fShowMenuAutomatically = true;

    /**
     * The no-argument and Action constructors set up toolbar margins; the text and Icon
     * constructors do not. setIcon(null) still installs an arrow-only icon.
     */
    public DropdownButton() {
        init();
        initAsToolbarButton();
        setupButton();
        setIcon(null);
    }

    public DropdownButton(Action action) {
        super(action);
        init();
        initAsToolbarButton();
        // setIcon(null) and setDisabledIcon(null) replace any icon taken from the action with the
        // arrow alone.
        setupButton();
        setIcon(null);
        setDisabledIcon(null);
    }

    public DropdownButton(String text) {
        super(text);
        init();
        setupButton();
        setIcon(null);
    }

    public DropdownButton(Icon icon) {
        init();
        setupButton();
        setIcon(icon);
    }

    private void init() {
        menu = new MJPopupMenu();
    }

    private void initAsToolbarButton() {
        // Margins depend on the platform appearance value: 8,6,6,6 for appearance 0 and 1,2,1,2
        // otherwise.
        if (PlatformInfo.getAppearance() == 0) {
            setMargin(new Insets(8, 6, 6, 6));
        } else {
            setMargin(new Insets(1, 2, 1, 2));
        }

        // Stops the button from becoming the root pane's default button.
        setDefaultCapable(false);
    }

    private void setupButton() {
        setFocusPainted(false);
        addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                // setValue fires an action event with fInternalAction set. That event reaches
                // listeners but must not open the menu.
                if (!fInternalAction) {
                    if (isEnabled()) {
                        postMenu();
                    }
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent keyEvent) {
                if (isEnabled()) {
                    // The Down arrow opens the menu. The event is consumed so no further key
                    // handling reacts to it.
                    if (keyEvent.getKeyCode() == KeyEvent.VK_DOWN) {
                        postMenu();
                        keyEvent.consume();
                    }
                }
            }
        });
    }

    public JPopupMenu getPopupMenu() {
        return menu;
    }

    /**
     * The customizer runs before every post. When automatic showing is off, the caller must call
     * showMenu itself.
     */
    protected void postMenu() {
        if (fCustomizer != null) {
            fCustomizer.customize(menu);
        }
        if (fShowMenuAutomatically) {
            doPostMenu();
        }
    }

    /**
     * Show the popup menu. Allows users to set "showMenuAutomatically" to false, so they can be sure everything
     * gets set up before the menu is presented.
     *
     * @see #setShowMenuAutomatically(boolean)
     */
    public void showMenu() {
        doPostMenu();
    }

    /**
     * Set if the popup menu should automatically be shown. Defaults to true. Needs to be set to false before
     * any listeners or popup menu customizers that prepare to show the popup menu, since those will be called
     * before showing the popup menu.
     * @param showMenuAutomatically true if the menu should show automatically
     * @see #showMenu()
     */
    public void setShowMenuAutomatically(final boolean showMenuAutomatically) {
        fShowMenuAutomatically = showMenuAutomatically;
    }

    private void doPostMenu() {
        // The menu name is derived from the button name: "font" gives "fontMenu", and an unnamed
        // button gives "nullMenu".
        menu.setName(getName() + "Menu");
        Component componentToAlignWith = getComponentToAlignWith();
        Rectangle componentBounds = componentToAlignWith.getBounds();
        // The menu opens below the align component with its left edge aligned; y equals the
        // component's height.
        menu.show(componentToAlignWith, 0, componentBounds.height);
        // Resetting to true makes setShowMenuAutomatically(false) apply only to the next post.
        fShowMenuAutomatically = true;
    }

    /**
     * Defaults to this button; the menu is placed relative to this component.
     */
    protected Component componentToAlignWith = this;

    public Component getComponentToAlignWith() {
        return componentToAlignWith;
    }

    public void setComponentToAlignWith(final Component componentToAlignWith) {
        this.componentToAlignWith = componentToAlignWith;
    }

    /**
     * setupMenu replaces the menu. Items added to the previous menu, or references obtained from
     * getPopupMenu, no longer apply to the shown menu.
     */
    protected void setupMenu() {
        menu = new MJPopupMenu();
    }

    protected MJMenuItem createPanelMenuItem(String label) {
        return createPanelMenuItem(label, null);
    }

    protected MJMenuItem createPanelMenuItem(Icon icon) {
        return createPanelMenuItem(null, icon);
    }

    protected MJMenuItem createPanelMenuItem(String label, Icon icon) {
        String text = label;

        // Two spaces separate the label from the icon when both are given.
        if (label != null && icon != null) {
            text = "  " + label;
        }

        MJMenuItem item = new MJMenuItem(text, icon);
        setupItemUI(item);
        return item;
    }

    protected void setupItemUI(MJMenuItem item) {
        item.setMargin(new Insets(1, 1, 1, 1));
        item.setUI(new PanelMenuItemUI());
    }

    public Object getValue() {
        return value;
    }

    /**
     * Order: DESELECTED with the old value (possibly null), then the new value is stored, then
     * SELECTED with it. Last comes an action event with an empty command, which does not open the
     * menu.
     */
    public void setValue(Object value) {
        // fire a deselected event on any old selection
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                           this.value, ItemEvent.DESELECTED));
        // set the new value
        this.value = value;
        // make the button look like the menu item
        revalidate();
        repaint();
        // fire a selected event on the new value
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this.value,
                                           ItemEvent.SELECTED));
        fInternalAction = true;
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
        fInternalAction = false;
    }

    /**
     * Set the value of this drop down button without triggering
     * any events
     *
     * @param value value to set
     */
    public void setValueWithoutEvents(Object value) {
        // set the new value
        this.value = value;
        // make the button reflect the newly set value
        revalidate();
        repaint();
    }

    /**
     * Always a one-element array, even when the value is null.
     */
    public Object[] getSelectedObjects() {
        return new Object[]{value};
    }

    /**
     * Every icon is wrapped, so getIcon returns an ArrowIcon, and a null icon shows only the
     * arrow.
     */
    public void setIcon(final Icon icon) {
        super.setIcon(new ArrowIcon(icon));
    }

    public void setDisabledIcon(final Icon icon) {
        super.setDisabledIcon(new ArrowIcon(icon));
    }

    /**
     * The popup menu can be customized before it is popped up
     *
     * @param customizer PopupMenuCustomizer instance
     */
    public void setPopupMenuCustomizer(final PopupMenuCustomizer customizer) {
        this.fCustomizer = customizer;
    }

    private class ArrowIcon implements Icon {
        private final Icon fBaseIcon;
        private static final int SPACE_BETWEEN = 2;

        ArrowIcon(final Icon baseIcon) {
            this.fBaseIcon = baseIcon;
        }

        private Icon getArrowIcon() {
            // Chosen on each call, so the arrow follows the enabled state without resetting the
            // icon.
            return isEnabled() ? getEnabledArrowIcon() : getDisabledArrowIcon();
        }

        public int getIconHeight() {
            return fBaseIcon == null ? getArrowIcon().getIconHeight() :
                    Math.max(fBaseIcon.getIconHeight(), getArrowIcon().getIconHeight());
        }

        /**
         * Base width plus the 2-pixel gap plus the arrow width: a 16-pixel base with a 5-pixel
         * arrow gives 23.
         */
        public int getIconWidth() {
            return fBaseIcon == null ? getArrowIcon().getIconWidth() :
                    fBaseIcon.getIconWidth() + SPACE_BETWEEN + getArrowIcon().getIconWidth();
        }

        private int getArrowX() {
            return fBaseIcon == null ? 0 : fBaseIcon.getIconWidth() + SPACE_BETWEEN;
        }

        /**
         * Centres the arrow vertically using integer division: a height of 16 and an arrow height
         * of 3 give 8 - 1 = 7.
         */
        private int getArrowY() {
            return fBaseIcon == null ? 0 : getIconHeight() / 2 - getArrowIcon().getIconHeight() / 2;
        }

        public void paintIcon(final Component component, final Graphics graphics, final int x, final int y) {
            if (fBaseIcon != null) {
                fBaseIcon.paintIcon(component, graphics, x, y);
            }
            getArrowIcon().paintIcon(component, graphics, x + getArrowX(), y + getArrowY());
        }
    }

    private static Icon getEnabledArrowIcon() {
        // The high-contrast arrow is used when MJUtilities reports high contrast; the disabled
        // arrow has no such variant.
        return MJUtilities.isHighContrast() ?
                MiscellaneousIcon.DROP_DOWN_ARROW_HIGH_CONTRAST_5x3.getIcon() :
                MiscellaneousIcon.DROP_DOWN_ARROW_5x3.getIcon();
    }

    private static Icon getDisabledArrowIcon() {
        return MiscellaneousIcon.DROP_DOWN_ARROW_DISABLED_5x3.getIcon();
    }
}
