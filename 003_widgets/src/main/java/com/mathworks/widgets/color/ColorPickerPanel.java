/*
 * Builds a panel holding a grid of color swatch buttons, one per color from
 * ColorPicker.getColors(), with a "more colors" button below that opens a JColorChooser dialog.
 * Clicking a swatch or choosing in the dialog only records the color in fCurrentColor and focuses
 * the matching swatch. Registered listeners are told of the color only when Enter is pressed on a
 * swatch, or after the dialog closes when the panel was built to dismiss itself. The swatch icons
 * are static and shared by every panel instance.
 */
package com.mathworks.widgets.color;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class ColorPickerPanel extends MJPanel {

    /**
     * One icon per palette color, used as each swatch button's normal icon; shared by all panels,
     * so a change to one of these objects shows in every panel.
     */
    private static final HighlightColorSwatch[] HIGHLIGHT_COLOR_SWATCHES;
    private static final HighlightColorSwatch[] ROLLOVER_COLOR_SWATCHES;

    static {
        HIGHLIGHT_COLOR_SWATCHES = new HighlightColorSwatch[ColorPicker.getColors().length];
        for (int ii = 0; ii < ColorPicker.getColors().length; ii++) {
            HIGHLIGHT_COLOR_SWATCHES[ii] = new HighlightColorSwatch(ColorPicker.getColors()[ii]);
        }

        // Same colors, but marked selected so they paint the blue frame; used as the rollover
        // icons.
        ROLLOVER_COLOR_SWATCHES = new HighlightColorSwatch[ColorPicker.getColors().length];
        for (int ii = 0; ii < ColorPicker.getColors().length; ii++) {
            ROLLOVER_COLOR_SWATCHES[ii] = new HighlightColorSwatch(ColorPicker.getColors()[ii]);
            ROLLOVER_COLOR_SWATCHES[ii].setSelected(true);
        }
    }

    protected Color fCurrentColor = Color.RED;

    private final MJPanel fColorPanel;
    private final boolean fDismissOnMoreColors;
    /**
     * Only weak references are kept, so a caller must hold its own strong reference to a listener
     * or it may be collected and silently stop being notified.
     */
    private List<WeakReference<ActionListener>> fListeners = new Vector<WeakReference<ActionListener>>();

    public ColorPickerPanel() {
        this(true);
    }

    public ColorPickerPanel(boolean dismissOnMoreColors) {
        super(new BorderLayout());
        this.fDismissOnMoreColors = dismissOnMoreColors;
        this.setName("ColorPickerPanel");

        fColorPanel = new MJPanel(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new java.awt.Insets(1, 1, 1, 1);
        constraints.gridx = 0;
        constraints.gridwidth = 1;

        // Lays out eight swatches per row. gridy starts at GridBagConstraints.RELATIVE (-1), so
        // index 0 lands on row 0, index 8 on row 1, and index 16 moves to row 2 and then skips to
        // row 3; index 32 skips a row index the same way.
        for (int ii = 0; ii < ColorPicker.getColors().length; ++ii) {
            if (ii % 8 == 0) {
                constraints.gridy++;
                constraints.gridx = 0;
                if (ii == 16 || ii == 32) {
                    constraints.gridy++;
                }
            } else {
                constraints.gridx++;
            }

            MJButton swatch = new SwatchButton(HIGHLIGHT_COLOR_SWATCHES[ii],
                                               ROLLOVER_COLOR_SWATCHES[ii]);
            swatch.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent evt) {
                    // Notifies listeners with fCurrentColor as it stands, which is the last
                    // clicked or dialog-chosen color, not necessarily the color of the swatch
                    // holding focus.
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        ColorPickerPanel.this.fireAction();
                    }
                }
            });

            addSwatchSelectionListener(swatch);
            fColorPanel.add(swatch, constraints);
        }
        add(fColorPanel, BorderLayout.CENTER);

        MJButton moreColors = new
            MJButton(ColorPickerUtils.getBundle().getString("label.morecolors"));
        moreColors.setMnemonic(KeyEvent.VK_M);
        addMoreColorsButtonListener(moreColors);
        add(moreColors, BorderLayout.SOUTH);
    }

    protected void addSwatchSelectionListener(MJButton swatch) {
        swatch.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Records the choice and moves focus to that swatch, but does not notify panel
                    // listeners.
                    fCurrentColor = ((SwatchButton) evt.getSource()).getColor();
                    setMatlabColor(fCurrentColor);
                }
            });
    }

    protected void addMoreColorsButtonListener(MJButton moreColorsButton) {
        moreColorsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showColorDialog();
            }
        });
    }

    protected void setMatlabColor(Color color) {
        fCurrentColor = color;
        setFocusOnColor(color);
    }

    private void fireAction() {
        // The event source is the inner grid panel, not this panel, and the command string encodes
        // the current color.
        ActionEvent event = new ActionEvent(fColorPanel,
                                            0,
                                            ColorPickerUtils.colorToActionCommand(fCurrentColor));
        for (WeakReference<ActionListener> listener : fListeners) {
            // Listeners are weakly held and may already have been collected
            ActionListener actionListener = listener.get();
            if (actionListener != null) {
                actionListener.actionPerformed(event);
            }
        }
    }

    public void addActionListener(ActionListener listener) {
        fListeners.add(new WeakReference<ActionListener>(listener));
    }

    /**
     * Matches by identity and removes only the first match, so a listener added twice must be
     * removed twice.
     */
    public void removeActionListener(ActionListener listener) {
        WeakReference<ActionListener> toRemove = null;
        for (WeakReference<ActionListener> ref : fListeners) {
            if (ref.get() == listener) {
                toRemove = ref;
                break;
            }
        }
        if (toRemove != null) {
            fListeners.remove(toRemove);
        }
    }

    private void setFocusOnColor(Color color) {
        ColorPickerPanel.SwatchButton button = findButtonForColor(color);
        // No swatch matches a color picked from the dialog that is not in the palette; focus then
        // stays where it is.
        if (button != null) {
            button.requestFocus();
        }
    }

    public SwatchButton findButtonForColor(Color color) {
        String targetString = ColorPickerUtils.createToolTipText(color);
        Component test = null;
        for (Component comp : fColorPanel.getComponents()) {
            // Swatches are found by name, because each SwatchButton sets its name to the same
            // tooltip text computed for its color.
            if (comp.getName().equals(targetString)) {
                test = comp;
                break;
            }
        }
        return (ColorPickerPanel.SwatchButton) test;
    }

    public Color getCurrentColor() {
        return fCurrentColor;
    }

    protected void showColorDialog() {

        createColorDialog();

        // Runs after the modal dialog returns. If the user cancelled, listeners still fire,
        // carrying the unchanged previous color.
        if (fDismissOnMoreColors) {
            // close the popup window
            this.getParent().setVisible(false);
            fireAction();
        }
    }

    /**
     * Open color picker and set color if user selected color or
     * leave it alone if user cancelled.
     */
    protected void createColorDialog() {
        final Color newColor =
            JColorChooser.showDialog(SwingUtilities.getWindowAncestor(this),
                                     ColorPickerUtils.getBundle().
                                     getString("label.morecolors"), fCurrentColor);

        // showDialog returns null when the user cancels, which leaves the current color as it was.
        if (newColor != null) {
            fCurrentColor = newColor;
            setMatlabColor(fCurrentColor);
        }
    } // createColorDialog

    @SuppressWarnings("serial")
    public static class SwatchButton extends MJButton {
        protected Color fColor;

        /**
         * Private, so swatch buttons are built only by this panel's constructor, from matching
         * entries of the two icon arrays.
         */
        private SwatchButton(HighlightColorSwatch swatch,
                             HighlightColorSwatch rolloverSwatch) {
            super(swatch);
            fColor = swatch.getColor();
            setContentAreaFilled(false);
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            setRolloverIcon(rolloverSwatch);
            setToolTipText(ColorPickerUtils.createToolTipText(fColor));
            setName(ColorPickerUtils.createToolTipText(fColor));
        }

        public Color getColor() {
            return fColor;
        }
    }

    public static class HighlightColorSwatch extends ColorPicker.ColorSwatch {
        private boolean fSelected = false;

        HighlightColorSwatch(Color color) {
            super(color);
        }

        public void setSelected(boolean selected) {
            fSelected = selected;
        }

        @Override
        public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
            if (getColor() == null) {
                return;
            }
            super.paintIcon(c, g, x, y);

            if (fSelected) {
                g.setColor(Color.blue);
                // Draws two one-pixel frames: for a 10x10 icon at (x, y), the inner frame covers
                // x..x+9 and the outer one x-1..x+10, reaching into the button's one-pixel empty
                // border.
                g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
                g.drawRect(x - 1, y - 1, getIconWidth() + 1, getIconHeight() + 1);
            }
        }
    }

    /**
     * Get an array of swatch colors
     */
    public static Color[] getColors() {
        return ColorPicker.getColors();
    }

    /**
     * Get an array of Color swatches
     */
    public static HighlightColorSwatch[] getSwatches() {
        // toArray builds a new array, so callers cannot replace the static entries, but the swatch
        // objects in it are the shared instances.
        return Collections.unmodifiableList(Arrays.asList(HIGHLIGHT_COLOR_SWATCHES)).toArray(new HighlightColorSwatch[]{});
    }
}
