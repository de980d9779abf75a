package com.mathworks.widgets.color;

import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Widget to allow color picking by end user.
 */
public class ColorPicker extends DropdownButton {
    
    /**
     * Enum to hold the type of the icon we are going to use.
     */
    public enum PickerIcon {
        
        /** No icon set */
        NONE(null,
             null),

        /** Fill color icon */
        FILL(ColorPickerUtils.Icon.FILL.getIcon(),
             ColorPickerUtils.Icon.FILL_DISABLED.getIcon()),

        /** Line color icon */
        LINE(ColorPickerUtils.Icon.LINE.getIcon(),
             ColorPickerUtils.Icon.LINE_DISABLED.getIcon()),

        /** Text color icon */
        TEXT(ColorPickerUtils.Icon.TEXT.getIcon(),
             ColorPickerUtils.Icon.TEXT_DISABLED.getIcon());

        // Tie onto the corresponding icons.
        private Icon fEnabledIcon;
        private Icon fDisabledIcon;
        
        PickerIcon(Icon enabledIcon, Icon disabledIcon) {
            fEnabledIcon  = enabledIcon;
            fDisabledIcon = disabledIcon;
        }
 
        /**
         * Get the enabled icon.
         * @return the enabled icon.
         */
        public Icon getEnabledIcon() {
            return fEnabledIcon;
        }
        
        /**
         * Get the disabled icon.
         * @return the disabled icon.
         */
        public Icon getDisabledIcon() {
            return fDisabledIcon;
        }
    }
    
    /** No icon set */
    public static final int NO_ICON = PickerIcon.NONE.ordinal();

    /** Fill color icon */
    public static final int FILL_ICON = PickerIcon.FILL.ordinal();

    /** Line color icon */
    public static final int LINE_ICON = PickerIcon.LINE.ordinal();

    /** Text color icon */
    public static final int TEXT_ICON = PickerIcon.TEXT.ordinal();

    /** Get the bundle of Strings used to display the labels and tooltips */
    private static final ResourceBundle BUNDLE = ColorPickerUtils.getBundle();

    /**
     * Number of columns in a grid when laid out
     */
    public static final int NUM_COLS = 8;

    private static final String COLOR_PICKER_COMPONENT_NAME = "ColorPicker";

    /*
     * Built-in named colors.
     */
    public static final Map<String, Color> BUILTIN_COLORS;
    static {
        // Initial capacity 8 matches the eight entries; the map is wrapped read-only below.
        Map<String, Color> colors = 
            new Hashtable<String, Color>(8);

         colors.put("white"  , new Color(255, 255, 255));
         colors.put("black"  , new Color(0, 0, 0));
         colors.put("yellow" , new Color(255, 255, 0));
         colors.put("magenta", new Color(255, 0, 255));
         colors.put("cyan"   , new Color(0, 255, 255));
         colors.put("red"    , new Color(255, 0, 0));
         colors.put("green"  , new Color(0, 255, 0));
         colors.put("blue"   , new Color(0, 0, 255));

        // make it unmodifiable
        BUILTIN_COLORS = Collections.unmodifiableMap(colors);
    }

    /**
     * 72 colors used in the drop down for the ColorPicker.  
     */
    private static final Color[] COLORS = {
            new Color(  0,   0,   0),
            new Color(255, 255, 255),
            new Color(240, 240, 240),
            new Color(212, 208, 200),
            new Color(204, 204, 204),
            new Color(128, 128, 128),
            new Color( 80,  80,  80),
            new Color( 10,  36, 106),

            new Color(255,   0,   0),
            new Color(191,   0, 191),
            new Color(  0,   0, 255),
            new Color(  0, 127,   0),
            new Color(  0, 191, 191),
            new Color(191, 191,   0),
            new Color(153,  51,   0),
            new Color( 63,  63,  63),

            new Color(216,  41,   0),
            new Color(255,   0, 255),
            new Color(122,  16, 228),
            new Color( 20,  43, 140),
            new Color( 11, 132, 199),
            new Color( 43, 129,  86),
            new Color(174, 119,   0),
            new Color(222, 125,   0),

            new Color(255, 153, 200),
            new Color(218, 179, 255),
            new Color(179, 199, 255),
            new Color(173, 235, 255),
            new Color(  0, 255, 255),
            new Color(  0, 255,   0),
            new Color(255, 255,   0),
            new Color(255, 177, 100),

            new Color(248, 248, 248),
            new Color(238, 238, 238),
            new Color(231, 231, 231),
            new Color(220, 220, 220),
            new Color(126, 126, 126),
            new Color( 97,  97,  97),
            new Color( 80,  80,  80),
            new Color( 60,  60,  60),

            new Color(255, 247, 235),
            new Color(255, 242, 221),
            new Color(253, 234, 203),
            new Color(243, 222, 187),
            new Color(149,  99,  99),
            new Color(135,  81,  81),
            new Color(115,  67,  67),
            new Color( 82,  48,  48),

            new Color(245, 249, 253),
            new Color(222, 235, 250),
            new Color(205, 224, 247),
            new Color(186, 212, 244),
            new Color(100, 121, 162),
            new Color( 78, 101, 148),
            new Color( 52,  77, 126),
            new Color( 39,  58,  95),

            new Color(251, 247, 247),
            new Color(245, 235, 235),
            new Color(239, 221, 221),
            new Color(236, 214, 214),
            new Color(131,  97, 123),
            new Color(120,  78, 114),
            new Color(108,  64, 100),
            new Color( 89,  51,  84),

            new Color(241, 247, 242),
            new Color(228, 240, 230),
            new Color(214, 232, 217),
            new Color(193, 221, 198),
            new Color( 59, 113,  86),
            new Color( 42,  98,  70),
            new Color( 27,  79,  53),
            new Color( 18,  54,  36),
    };

    /**
     * ColorSwatch implements Icon to allow the color pallets to be displayed 
     * as small squares  
     */
    public static class ColorSwatch implements Icon {
        private Color fColor  = null;
        private int   fHeight = 14;
        private int   fWidth  = 14;

        /**
         * The size is fixed at 14x14 pixels; only the color can change.
         */
        ColorSwatch(Color color) {
            setColor(color);
        }

        /**
         * Getter for the color
         * @return color
         */
        public Color getColor() {
            return fColor;
        }

        /**
         * Setter for the color
         * @param color
         */
        public void setColor(Color color) {
            fColor = color;
        }

        public int getIconHeight() {
            return fHeight;
        }

        public int getIconWidth() {
            return fWidth;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // A swatch with no color paints nothing, not even a border.
            if (fColor == null) {
                return;
            }

            // Works on a copy so the hint and color changes do not leak into the caller's
            // Graphics; the copy is released at the end.
            Graphics2D g2d = (Graphics2D)g.create();
            if (!c.isEnabled()) {
                g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            }

            /* Draw a rectangle with borders */
            g2d.setColor(fColor);
            // Width and height minus one, because drawRect covers w+1 pixels: 13 + 1 = 14, exactly
            // the icon size.
            g2d.fillRect(x, y, fWidth-1, fHeight-1);
            g2d.setColor(Color.gray.darker());
            g2d.drawRect(x, y, fWidth-1, fHeight-1);

            g2d.dispose();
        }
    }
    
    /**
     * Array of colors shown in the colorPicker. The same as COLORS except colorized.
     */
    private static final ColorSwatch[] COLOR_SWATCHES;
    static {
        // Swatch i must stay at the same index as COLORS[i]; createSwatchMenuItem relies on this
        // to pair icon and action command.
        COLOR_SWATCHES = new ColorSwatch[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            COLOR_SWATCHES[i] = new ColorSwatch(COLORS[i]);
        }
    }

    /**
     * Label for the "more colors" option.
     */
    public static final String  MORE_COLORS_LABEL = BUNDLE.getString("label.morecolors");

    /*
     * Creates a color picker showing the given icon above the color swatch.
     * 
     * @param icon icon type
     */
    public ColorPicker(PickerIcon icon) {
        super();
        setName(COLOR_PICKER_COMPONENT_NAME);
        setFocusPainted(true);

        /*
         * The margins depend on the platform appearance
         */
        if (PlatformInfo.getAppearance() == 0) {
            setMargin(new Insets(8, 6, 6, 6));
        }
        else {
            setMargin(new Insets(3, 3, 2, 3));
        }

        // Both setters are overridden to wrap the icon in a ColorIcon. NONE passes null, which
        // gives the large swatch with no icon.
        setIcon(icon.getEnabledIcon());
        setDisabledIcon(icon.getDisabledIcon());

        /*
         * Replace the popup contents with our own grid layout of swatches.
         */
        setPopupMenuCustomizer(new PopupMenuCustomizer() {
            public void customize(JPopupMenu jmenu) {
                // The popup is emptied and re-laid out each time it is customized, so items are
                // not added twice.
                jmenu.removeAll();
                jmenu.setLayout(new GridBagLayout());
                customizeMenu(jmenu, makePopupConstraints());
            }
        });
    } 
    
    /*
     * Override if you want to customize or hide the menu 
     */
    protected void customizeMenu(JPopupMenu menu, GridBagConstraints gbc) {
        // This call leaves gbc.gridy past the last swatch row, so the separator and "more colors"
        // item go below the swatches.
        addColorSwatchMenuItems(menu, gbc);

        // Now, draw a line to separate swatches from "more colors".
        gbc.insets = new Insets(0, 0, 0, 0);
        menu.add(new JSeparator(), gbc);
        gbc.gridy++; // increment the row.
        addMoreColorsMenuItem(menu, gbc);
    }

    /**
     * Defaults for full-width items: they span all NUM_COLS columns and stretch horizontally.
     */
    private static GridBagConstraints makePopupConstraints() {
        // set layout of grid bag components.
        GridBagConstraints gbc = new GridBagConstraints();

        // Have a space of 2 pixels around all sides of every full-width item 
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = NUM_COLS;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        return gbc;
    }

    /**
     * Adds a 72 ColorSwatch menu items to menu. While the number is hardcoded 
     * into this method, it may more easily be subclassed to be built for a 
     * variety of swatch sizes including none at all.
     * @param menu The Menu onto which to add the swatch items
     */
    protected void addColorSwatchMenuItems(JPopupMenu menu, GridBagConstraints gbc) {
        // Each swatch takes a single cell; gridy starts at gbc.gridy and is incremented before the
        // first row.
        GridBagConstraints itemConstraints = new GridBagConstraints();

        // Have a space of 1 pixels around all sides of every ColorSwatch-menuItem 
        itemConstraints.insets = new Insets(1, 1, 1, 1);
        itemConstraints.gridx = 0;
        itemConstraints.gridy = gbc.gridy;
        itemConstraints.gridwidth = 1;

        // Separate the main colors from gray-colors 
        gbc.insets = new Insets(3, 0, 3, 0);

        // Worked layout with gbc.gridy = 0: swatch rows 1-2, separator row 3, rows 4-5, separator
        // row 6, then rows 7-11. Exactly 72 colors fill 9 full rows of 8.
        for (int i=0; i < COLORS.length; i++) {
            /*
             * Start a new row after every NUM_COLS colors.
             */
            if( (i % NUM_COLS) == 0 ) {
                // The row count grows by one for each new row of NUM_COLS swatches; gridx goes
                // back to column 0.
                itemConstraints.gridy = itemConstraints.gridy + 1;
                itemConstraints.gridx = 0;
                /* Separate rows of similar colors */
                if ((i == 2 * NUM_COLS) || 
                    (i == 4 * NUM_COLS) ){
                    // A separator takes up a whole row of its own, so the swatches move down one
                    // more row.
                    gbc.gridy = itemConstraints.gridy;
                    menu.add(new JSeparator(), gbc);
                    itemConstraints.gridy = itemConstraints.gridy + 1;
                }
            }
            else {
                // Within a row, gridx counts 0 to NUM_COLS-1.
                itemConstraints.gridx++;
            }

            menu.add(createSwatchMenuItem(i), itemConstraints);
        }

        /**
         * Since itemConstraints has already fooled around with the gridy being
         * added at every turn, add a couple to set the state for whoever's
         * constraints are going to be used after we leave this method
         */
        gbc.gridy = itemConstraints.gridy + 2;
    }

    /**
     * Adds the "More Colors..." menu item to the menu.
     * @param menu The Menu onto which to add the item
     */
    protected void addMoreColorsMenuItem(JPopupMenu menu, GridBagConstraints gbc) {
        // The label doubles as the component name, so lookups by name depend on the localized
        // text.
        JMenuItem moreColors = createPanelMenuItem(MORE_COLORS_LABEL);
        moreColors.setName(MORE_COLORS_LABEL);
        moreColors.setText(MORE_COLORS_LABEL);
        moreColors.setHorizontalAlignment(SwingConstants.CENTER);
        moreColors.setMnemonic(KeyEvent.VK_M);
        moreColors.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens the standard Swing chooser, seeded with the current value only when that
                // value is a Color.
                Color newColor = 
                    JColorChooser.showDialog(SwingUtilities.getWindowAncestor(ColorPicker.this), 
                                             BUNDLE.getString("moreColorsDialog.title"),
                                             (getValue() instanceof Color) ? (Color)getValue() : null);
                // On Cancel, JColorChooser returns null and the current value is left unchanged.
                if (newColor != null) {
                    setValue(newColor);
                    revalidate();
                }
            }
        });

        menu.add(moreColors, gbc);
        // Moves the row on so anything added later goes below this item.
        gbc.gridy = gbc.gridy + 1;
    }

    /**
     * Method to create a menuItem in the ColorPicker
     * @param i An index of the COLORS array
     * @return a swatched menuItem
     */
    private JMenuItem createSwatchMenuItem(int i) {
        JMenuItem item = createPanelMenuItem(COLOR_SWATCHES[i]);
        // The action command encodes the color; fColorValueListener decodes it back with
        // colorForActionCommand.
        item.setActionCommand(ColorPickerUtils.colorToActionCommand(COLORS[i]));
        item.setToolTipText(ColorPickerUtils.createToolTipText(COLORS[i]));
        item.setName(ColorPickerUtils.createToolTipText(COLORS[i]));
        // The field is set during instance initialization, which happens before the popup is ever
        // customized, so it is non-null here.
        item.addActionListener(fColorValueListener);
        return item;
    }

    /**
     * Wraps the icon so that the current color is drawn with it.
     */
    @Override
    public void setIcon(Icon icon) {
        // Every icon, null included, is wrapped, so the button always paints the current color.
        super.setIcon(new ColorIcon(icon));
    }

    /**
     * Wraps the disabled icon so that the current color is drawn with it.
     */
    @Override
    public void setDisabledIcon(Icon icon) {
        super.setDisabledIcon(new ColorIcon(icon));
    }

    /**
     * ColorIcon helps to draw the default icon overlaid with a swatched
     * square of the currently selected color.
     */
    private class ColorIcon implements Icon {
        private final Icon iBaseIcon;

        private static final int SMALL_SWATCH_HEIGHT = 5;
        private static final int SMALL_SWATCH_WIDTH  = 17;
        private static final int BIG_SWATCH_HEIGHT   = 12;
        private static final int BIG_SWATCH_WIDTH    = 17;
        private final int iSwatchWidth;
        private final int iSwatchHeight;
        private final int iHeight;
        private final int iWidth;
        private final int iColorX;
        private final int iColorY;

        ColorIcon(Icon baseIcon) {
            iBaseIcon = baseIcon;

            // With no base icon, the swatch itself is the whole 17x12 icon, drawn one pixel down.
            if( baseIcon == null ) {
                /* All-color swatch with no icon */
                iSwatchHeight = BIG_SWATCH_HEIGHT;
                iSwatchWidth  = BIG_SWATCH_WIDTH;
                iHeight = BIG_SWATCH_HEIGHT;
                iWidth  = BIG_SWATCH_WIDTH;
                iColorX = 0;
                iColorY = 1;
            } else {

                /* Small color swatch under icon */
                iSwatchHeight = SMALL_SWATCH_HEIGHT;
                iSwatchWidth = SMALL_SWATCH_WIDTH;
                // Worked example: a 16x16 base icon gives a 17x21 icon. The swatch is 17x5 at x =
                // 16/2 - 8 = 0, y = 16.
                iHeight = baseIcon.getIconHeight() + SMALL_SWATCH_HEIGHT;

                iWidth = Math.max(baseIcon.getIconWidth(), iSwatchWidth);
                iColorX = baseIcon.getIconWidth() / 2 - 8;
                iColorY = baseIcon.getIconHeight();
            }
        }

        public int getIconHeight() {
            return iHeight;
        }

        public int getIconWidth() {
            return iWidth;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            /* Paint base icon */
            if (iBaseIcon != null) {
                iBaseIcon.paintIcon(c, g, x, y);
            }

            /* Paint color swatch */
            Color currColor = null;
            // The swatch follows getValue() on every paint, so setValue only needs a repaint or
            // revalidate to show the change.
            Object value = getValue();
            if (value instanceof Color) {
                currColor = (Color) value;
            }

            if (currColor != null) {
                // A disabled picker shows a gray fill whatever the chosen color.
                g.setColor((c.isEnabled()) ? currColor : Color.gray);
                g.fillRect(x + iColorX, y + iColorY, iSwatchWidth - 1,
                        iSwatchHeight - 1);
            } else {
                // If value is "auto", the color-swatch outline is left off
                g.setColor((c.isEnabled()) ? Color.black : Color.gray);
                // A non-Color value gets an empty outline. The string "auto" is the exception and
                // gets no outline at all.
                if (!(value instanceof String) || !"auto".equals(value)) {
                    g.drawRect(x + iColorX, y + iColorY, iSwatchWidth - 1,
                            iSwatchHeight - 1);
                }
            }
        }
    }

    /**
     * Returns an array of colors shown in the colorPicker.
     * @return an array of Colors used to build the ColorPicker
     */
    public static Color[] getColors() {
        // Callers get a new array, so writing to it leaves COLORS untouched.
        return Collections.unmodifiableList( Arrays.asList(COLORS)).toArray(new Color[0]);
    }

    /**
     * Returns an array of ColorSwatch icons that represent all of the colors in 
     * {@link #getColors} as small, square icons.
     * @return an array of ColorSwatches shown in the ColorPicker
     */
    public static ColorSwatch[] getSwatches() {
        // The array is new, but the ColorSwatch objects are the shared ones; calling setColor on
        // one changes every picker popup.
        return Collections.unmodifiableList( Arrays.asList(COLOR_SWATCHES)).toArray(new ColorSwatch[0]);
    }

    /**
     * An action listener that sets the action command String as the value.
     */
    protected ActionListener fStringValueListener = 
        new ActionListener() {
            // The command string itself, for example "auto", becomes the value with no conversion.
            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                //Always propagate String color-values directly 
                setValue(cmd);
            }
        };

    /**
     * A simple action listener that handles the changing of the ColorPicker
     * Event is only thrown when a Color is selected. Ignore input for 
     * Strings and other types
     */
    private ActionListener fColorValueListener = 
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();

                /*
                 * Only propagate Color values to colorPicker. Strings are 
                 * handled by fStringValueListener
                 */
                if( !Character.isDigit(cmd.charAt(0))) 
                    return;

                /* For other types, look up the color value and set it */
                Color color = ColorPickerUtils.colorForActionCommand(cmd);
                setValue(color);
            }
        };


    /**
     * Fires the ActionEvent for the ColorPicker
     * @param e
     */
    public void fireColorAction(ActionEvent e) {
        // Handles e exactly as a swatch click would, so e must carry an action command.
        fColorValueListener.actionPerformed(e);
    }
}
