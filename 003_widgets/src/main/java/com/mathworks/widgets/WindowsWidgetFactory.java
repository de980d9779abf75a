/*
 * Builds the search-field buttons for a Windows look: a search/clear button whose icon,
 * enablement, border and background follow whether the text field holds text, and a drop-down
 * toggle button that opens and closes an options popup menu. createSearchWidgetButtonSet lays the
 * two out side by side in one transparent row and adds a document listener so the options button
 * keeps its background drawn while the field holds text. Both buttons turn off Swing's
 * content-area fill and draw their own backgrounds through the shared ButtonBackgroundPainter
 * before the icon is painted.
 */
package com.mathworks.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class WindowsWidgetFactory {
   private WindowsWidgetFactory() {
   }

   /**
    * The listener must not be null, or the constructor throws IllegalArgumentException.
    */
   public static AbstractButton createSearchAndClearButton(JTextField field, ActionListener listener) {
      return new WindowsWidgetFactory.SearchAndClearButton(field, listener);
   }

   public static AbstractButton createOptionsButton(JPopupMenu menu, PopupMenuCustomizer customizer) {
      return new WindowsWidgetFactory.OptionsButton(menu, customizer);
   }

   /**
    * The field gets two document listeners: one inside the clear button that updates its own
    * state, and the one added here that updates the options button.
    */
   public static Component createSearchWidgetButtonSet(JTextField field, ActionListener listener, JPopupMenu menu, PopupMenuCustomizer customizer) {
      WindowsWidgetFactory.SearchAndClearButton button1 = (WindowsWidgetFactory.SearchAndClearButton)createSearchAndClearButton(field, listener);
      WindowsWidgetFactory.OptionsButton button2 = (WindowsWidgetFactory.OptionsButton)createOptionsButton(menu, customizer);
      DocumentListener listener2 = createDocumentListener(button1, button2);
      field.getDocument().addDocumentListener(listener2);
      MJPanel panel = new MJPanel();
      panel.setOpaque(false);
      // Two preferred-width columns in one row that grows vertically, so both buttons stretch to
      // the height the parent gives them.
      FormLayout layout = new FormLayout("p, p", "p:grow");
      CellConstraints cc = new CellConstraints();
      PanelBuilder builder = new PanelBuilder(layout, panel);
      builder.add(button1, cc.xy(1, 1, "fill, fill"));
      builder.add(button2, cc.xy(2, 1, "fill, fill"));
      return panel;
   }

   /**
    * All three events give the same result: the options button draws its background exactly when
    * the field is non-empty.
    */
   private static DocumentListener createDocumentListener(final WindowsWidgetFactory.SearchAndClearButton button1, final WindowsWidgetFactory.OptionsButton button2) {
      return new DocumentListener() {
         public void insertUpdate(DocumentEvent event) {
            button2.setAlwaysDrawBackground(button1.anyText());
         }

         public void removeUpdate(DocumentEvent event) {
            button2.setAlwaysDrawBackground(button1.anyText());
         }

         public void changedUpdate(DocumentEvent event) {
            button2.setAlwaysDrawBackground(button1.anyText());
         }
      };
   }

   /**
    * Does two jobs: while the field is empty it shows a magnifying glass and stays disabled, and
    * once the field has text it becomes enabled and shows a cancel icon that fires the given
    * listener.
    */
   private static class SearchAndClearButton extends MJButton {
      private JTextField fTextField;

      SearchAndClearButton(JTextField field) {
         this.fTextField = field;
         this.initIcons();
         this.updatedEnablementAndBorder();
         this.setFocusPainted(false);
         this.setContentAreaFilled(false);
         // Insert and remove events re-run the enablement and border update, so the button follows
         // every edit without the caller doing anything.
         this.fTextField.getDocument().addDocumentListener(this.createDocumentListener());
         this.setName("WindowsWidget.SearchAndClearButton");
      }

      SearchAndClearButton(JTextField field, ActionListener listener) {
         this(field);
         if (listener == null) {
            throw new IllegalArgumentException("The given button listenercannot be null.");
         } else {
            this.addActionListener(listener);
         }
      }

      private void initIcons() {
         this.setRolloverIcon(MiscellaneousIcon.CANCEL_HOVER_15x15.getIcon());
         this.setPressedIcon(MiscellaneousIcon.CANCEL_HOVER_15x15.getIcon());
      }

      /**
       * Reads the field's current text on every call rather than caching it, so icons and painting
       * always match the live document.
       */
      private boolean anyText() {
         return this.fTextField.getText().length() > 0;
      }

      /**
       * Empty field gives the magnifier; with text, a focused button shows the hover cancel icon
       * and an unfocused one shows the plain cancel icon.
       */
      public Icon getIcon() {
         ImageIcon value;
         if (!this.anyText()) {
            value = MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon();
         } else if (this.hasFocus()) {
            value = MiscellaneousIcon.CANCEL_HOVER_15x15.getIcon();
         } else {
            value = MiscellaneousIcon.CANCEL_15x15.getIcon();
         }

         return value;
      }

      /**
       * Text present but disabled gives the disabled cancel icon. An empty field with the field
       * enabled still shows the normal magnifier, because an empty field is the usual reason this
       * button is disabled.
       */
      public Icon getDisabledIcon() {
         ImageIcon value;
         if (this.anyText()) {
            value = MiscellaneousIcon.CANCEL_DISABLED_15x15.getIcon();
         } else if (this.fTextField.isEnabled()) {
            value = MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon();
         } else {
            value = MiscellaneousIcon.MAGNIFYING_GLASS_BLUE_DISABLED.getIcon();
         }

         return value;
      }

      /**
       * Enabling takes effect only when there is text: setEnabled(true) on an empty field still
       * leaves the button disabled.
       */
      public void setEnabled(boolean b) {
         super.setEnabled(this.anyText() && b);
      }

      private void updatedEnablementAndBorder() {
         this.setEnabled(this.anyText());
         // With text there is a 1-pixel left edge in the text-field border color and no right
         // edge. When empty, the left edge goes away and a 1-pixel right edge in the field's own
         // background color takes its place, so the button blends into the field.
         this.setBorder(BorderFactory.createMatteBorder(0, this.anyText() ? 1 : 0, 0, this.anyText() ? 0 : 1, this.anyText() ? ButtonBackgroundPainter.getBorderColor() : this.fTextField.getBackground()));
         // The clear tooltip appears only while the button is enabled, that is, while there is
         // text to clear.
         this.setToolTipText(this.isEnabled() ? WidgetUtils.lookup("windows.clearButton.tooltip") : null);
      }

      private DocumentListener createDocumentListener() {
         return new DocumentListener() {
            public void insertUpdate(DocumentEvent documentEvent) {
               WindowsWidgetFactory.SearchAndClearButton.this.updatedEnablementAndBorder();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
               WindowsWidgetFactory.SearchAndClearButton.this.updatedEnablementAndBorder();
            }

            public void changedUpdate(DocumentEvent documentEvent) {
            }
         };
      }

      /**
       * A disabled field gets a flat disabled fill; with text the background is pressed or shiny;
       * an empty, enabled field gets no background, so the magnifier sits on the field's own
       * color.
       */
      public void paint(Graphics g) {
         if (!this.fTextField.isEnabled()) {
            ButtonBackgroundPainter.paintSimpleBackground(g, this);
         } else if (this.anyText()) {
            if (this.getModel().isPressed()) {
               ButtonBackgroundPainter.paintPressedBackground(g, this);
            } else {
               ButtonBackgroundPainter.paintShinyBackground(g, this);
            }
         }

         super.paint(g);
      }
   }

   /**
    * A toggle button whose selected state mirrors whether the options popup is showing; the popup
    * is filled in by the customizer each time it opens.
    */
   private static class OptionsButton extends MJToggleButton {
      private JPopupMenu fOptionsPopupMenu;
      private PopupMenuCustomizer fPopupMenuCustomizer;
      private boolean fAlwaysDrawBackground = false;

      OptionsButton(JPopupMenu menu, PopupMenuCustomizer customizer) {
         this.fOptionsPopupMenu = menu;
         this.fPopupMenuCustomizer = customizer;
         this.setFocusPainted(false);
         this.setContentAreaFilled(false);
         this.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));
         this.initIcons();
         // Copies the combo box's value of this Swing client property so that clicking this button
         // while the menu is open is not swallowed by the popup's auto-dismiss, and the click's
         // toggle action can close the menu itself.
         this.putClientProperty("doNotCancelPopup", (new JComboBox()).getClientProperty("doNotCancelPopup"));
         this.addActionListener(this.createOptionsButtonActionListener());
         // Clearing the selection when the menu hides for any reason, such as a click elsewhere or
         // choosing an item, keeps the toggle state in line so the next click opens the menu
         // again.
         this.fOptionsPopupMenu.addPopupMenuListener(this.createPopupMenuListener());
         this.setName("WindowsWidget.OptionsButton");
      }

      private void initIcons() {
         this.setDisabledIcon(MiscellaneousIcon.DROP_DOWN_ARROW_DISABLED_9x6.getIcon());
         this.setRolloverIcon(MiscellaneousIcon.DROP_DOWN_ARROW_HOVER_9x6.getIcon());
         this.setPressedIcon(MiscellaneousIcon.DROP_DOWN_ARROW_HOVER_9x6.getIcon());
      }

      public Icon getIcon() {
         return this.hasFocus() ? MiscellaneousIcon.DROP_DOWN_ARROW_HOVER_9x6.getIcon() : MiscellaneousIcon.DROP_DOWN_ARROW_9x6.getIcon();
      }

      private PopupMenuListener createPopupMenuListener() {
         return new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
               OptionsButton.this.setSelected(false);
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
         };
      }

      private ActionListener createOptionsButtonActionListener() {
         return new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               if (OptionsButton.this.isSelected()) {
                  // Customization runs before the preferred size is read, so items added here
                  // count toward the menu width used for placement.
                  OptionsButton.this.fPopupMenuCustomizer.customize(OptionsButton.this.fOptionsPopupMenu);
                  // Right-aligns the menu under the button. For example, a 14-pixel-wide button
                  // and a 120-pixel-wide menu give x = 14 - 120 + 1 = -105, so the menu extends to
                  // the left, and y = button height puts it just below.
                  int x = OptionsButton.this.getBounds().width - OptionsButton.this.fOptionsPopupMenu.getPreferredSize().width + 1;
                  int y = OptionsButton.this.getBounds().height;
                  OptionsButton.this.fOptionsPopupMenu.show(OptionsButton.this, x, y);
               } else {
                  OptionsButton.this.fOptionsPopupMenu.setVisible(false);
               }

            }
         };
      }

      public void setAlwaysDrawBackground(boolean value) {
         this.fAlwaysDrawBackground = value;
         this.repaint();
      }

      /**
       * Pressed or selected draws the sunken background plus a left separator. Otherwise an
       * enabled button is drawn shiny when hovered, focused or forced by setAlwaysDrawBackground;
       * a disabled one gets a flat fill, with the separator only when forced; an enabled, idle,
       * unforced button draws no background.
       */
      public void paint(Graphics g) {
         if (!this.getModel().isPressed() && !this.isSelected()) {
            if (this.isEnabled() && (this.getModel().isRollover() || this.hasFocus() || this.fAlwaysDrawBackground)) {
               ButtonBackgroundPainter.paintShinyBackground(g, this);
               ButtonBackgroundPainter.paintBorder(g, this);
            } else if (!this.isEnabled() && this.fAlwaysDrawBackground) {
               ButtonBackgroundPainter.paintSimpleBackground(g, this);
               ButtonBackgroundPainter.paintBorder(g, this);
            } else if (!this.isEnabled()) {
               ButtonBackgroundPainter.paintSimpleBackground(g, this);
            }
         } else {
            ButtonBackgroundPainter.paintPressedBackground(g, this);
            ButtonBackgroundPainter.paintBorder(g, this);
         }

         super.paint(g);
      }
   }

   private static class ButtonBackgroundPainter {
      private static final Color TOP_COLOR;
      private static final Color BOTTOM_COLOR;
      private static final Color PRESSED_BACKGROUND;
      private static final Color PRESSED_SHADOW_1;
      private static final Color PRESSED_SHADOW_2;
      private static final Color PRESSED_SHADOW_3;
      private static final Color DISABLED_COLOR;

      /**
       * Falls back to light gray unless the look-and-feel's text-field border is a LineBorder, in
       * which case its line color is used to match the field outline.
       */
      public static Color getBorderColor() {
         Color matteColor = Color.LIGHT_GRAY;
         Border b = (Border)UIManager.get("TextField.border");
         if (b instanceof LineBorder) {
            LineBorder lb = (LineBorder)b;
            matteColor = lb.getLineColor();
         }

         return matteColor;
      }

      public static void paintSimpleBackground(Graphics backingGraphics, Component component) {
         backingGraphics.setColor(DISABLED_COLOR);
         backingGraphics.fillRect(0, 0, component.getWidth(), component.getHeight());
      }

      /**
       * Splits the height into two flat bands: for a height of 21, halfway is 10, so rows 0 to 9
       * get the lighter top color and rows from 10 down get the darker bottom color.
       */
      public static void paintShinyBackground(Graphics backingGraphics, Component component) {
         Graphics2D g = (Graphics2D)backingGraphics.create();
         int halfway = component.getHeight() / 2;
         backingGraphics.setColor(TOP_COLOR);
         backingGraphics.fillRect(0, 0, component.getWidth(), halfway);
         backingGraphics.setColor(BOTTOM_COLOR);
         backingGraphics.fillRect(0, halfway, component.getWidth(), component.getHeight());
         g.dispose();
      }

      /**
       * Draws three nested shadow lines along the top and left edges, darkest at the outer edge,
       * which gives a sunken look.
       */
      public static void paintPressedBackground(Graphics g, Component component) {
         Graphics2D g2 = (Graphics2D)g.create();
         g.setColor(PRESSED_BACKGROUND);
         g.fillRect(0, 0, component.getWidth(), component.getHeight());
         g.setColor(PRESSED_SHADOW_1);
         g.drawLine(0, 0, component.getWidth(), 0);
         g.drawLine(0, 0, 0, component.getHeight());
         g.setColor(PRESSED_SHADOW_2);
         g.drawLine(1, 1, component.getWidth() - 1, 1);
         g.drawLine(1, 1, 1, component.getHeight() - 1);
         g.setColor(PRESSED_SHADOW_3);
         g.drawLine(2, 2, component.getWidth() - 2, 2);
         g.drawLine(2, 2, 2, component.getHeight() - 2);
         g2.dispose();
      }

      /**
       * Draws only a single vertical line at the left edge, which separates the button from its
       * left neighbour.
       */
      public static void paintBorder(Graphics g, Component component) {
         Graphics2D g2 = (Graphics2D)g.create();
         g.setColor(getBorderColor());
         g.drawLine(0, 0, 0, component.getHeight());
         g2.dispose();
      }

      static {
         TOP_COLOR = new Color(243, 243, 243);
         BOTTOM_COLOR = new Color(218, 218, 218);
         PRESSED_BACKGROUND = new Color(240, 242, 248);
         PRESSED_SHADOW_1 = new Color(183, 188, 202);
         PRESSED_SHADOW_2 = new Color(211, 215, 225);
         PRESSED_SHADOW_3 = new Color(230, 233, 240);
         // Taken from the look-and-feel when the class loads, so later look-and-feel changes do
         // not update this fill color.
         DISABLED_COLOR = UIManager.getColor("TextField.disabledBackground");
      }
   }
}
