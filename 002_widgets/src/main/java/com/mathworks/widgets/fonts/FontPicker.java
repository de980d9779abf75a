package com.mathworks.widgets.fonts;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.FontSize;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;

import org.apache.commons.lang.Validate;

/**
 * {@link FontPicker} is a very simple component that allows the user to choose
 * a font from any font available on the system. Three basic layout variants are
 * supported (see <code>Layout</code>). For convenience in testing, when used in
 * a compactly laid out straightforward way, this class can supply the names for
 * the component and its various children.
 *
 */
public class FontPicker implements ItemSelectable, ComponentBuilder
{
    /**
     * These names are the defaults, applied with a blank prefix; setNamesWithPrefix prepends its
     * prefix to each of them.
     */
    public static final String FONT_PICKER_COMPONENT_NAME = "FontPicker";
    public static final String FONT_NAME_COMBOBOX_NAME = "NameChoice";
    public static final String FONT_STYLE_COMBOBOX_NAME = "StyleChoice";
    public static final String FONT_SIZE_COMBOBOX_NAME = "SizeChoice";
    public static final String FONT_SAMPLE_PANEL_NAME = "SampleText";
    
    public enum Layout { COMPACT,
                         WIDE,
                         WIDE_WITH_SAMPLE
                       }

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.fonts.resources.RES_Fonts");

    private final MJPanel fPanel;   
    private final MJComboBox fNameCombo;
    private final MJComboBox fStyleCombo;
    private final MJComboBox fSizeCombo;
    private final FontSamplePanel fSample;
    private Font fSelectedFont;
    private ItemListener fItemListener;
    /** True while updateControls brings the combos in line: their events are no user choice. */
    private boolean fUpdatingControls;

    /**
     * Create a font picker with the given initial font and layout.
     *
     * @param initialFont Initial font to be used (non-null).
     * @param layout Layout to use (non-null).
     */
    public FontPicker(Font initialFont,
                      Layout layout)
    {
        Validate.notNull(initialFont, "'initialFont' cannot be null");
        Validate.notNull(layout, "'layout' cannot be null");

        fPanel = new MJPanel()
        {
            public Dimension getPreferredSize()
            {
                // Bound the width at 35 'M's worth for more compact use.
                final Dimension preferredSize = super.getPreferredSize();
                // Caps the preferred width at 35 'M' widths of the panel font. For example, a
                // 9-pixel 'M' gives a cap of 315 pixels. Height is left as computed.
                final int maxWidth = getFontMetrics(getFont()).charWidth('M') * 35;

                if (preferredSize.width > maxWidth) {
                    preferredSize.width = maxWidth;
                }

                return preferredSize;
            }
        };

        // Stores this picker on its panel, so code holding only the component can reach the
        // picker.
        fPanel.putClientProperty("mwjavaguitest.instance", this);
        fSelectedFont = initialFont;
        fNameCombo = new MJComboBox(FontUtils.getFontNames());
        fStyleCombo = new MJComboBox(FontUtils.getFontStyles());
        fSizeCombo = new MJComboBox(FontUtils.getStandardSizes());
        // The size combo is editable, so its selected item may be a typed String rather than a
        // FontSize. updateSelectedFont handles both.
        fSizeCombo.setEditorColumnCount(4);
        fSizeCombo.setEditable(true);
        
        // The sample panel exists only for WIDE_WITH_SAMPLE. Every later use of fSample must check
        // for null.
        fSample = (layout == Layout.WIDE_WITH_SAMPLE)  ? new FontSamplePanel() : null;
        // Applies the bare default names. The sample label is named here too, so fSample must be
        // set before this call.
        setNamesWithPrefix("");
        
        fStyleCombo.getAccessibleContext().setAccessibleName(BUNDLE.getString("font.acc.style"));
        fSizeCombo.getAccessibleContext().setAccessibleName(BUNDLE.getString("font.acc.size"));
        fNameCombo.getAccessibleContext().setAccessibleName(BUNDLE.getString("font.acc.name"));
        createLayout(layout);
    }
    
    /**
     * Get the component for this widget.
     *
     * @return the main component.
     */
    public JComponent getComponent()
    {
        return fPanel;
    }
 
    /**
     * Get the selected font.
     *
     * @return the currently displayed font.
     */
    public Font getSelectedFont()
    {
        return fSelectedFont;
    }

    /**
     * Set the selected font to display.
     *
     * @param font Font to display (non-null).
     */
    public void setSelectedFont(Font font)
    {
        Validate.notNull(font, "'font' cannot be null");
        final boolean changed = !font.equals(fSelectedFont);
        fSelectedFont = font;
        updateControls();
        // One event, for the font set, however many combos moved.
        if (changed) fireItemEvent();
    }

    /**
     * Set antialiasing.
     *
     * @param antialiased True if antialiased.
     */
    public void setSampleAntialiased(boolean antialiased)
    {
        if (fSample == null) {
            // The antialiasing setting exists only on the sample panel, so other layouts reject
            // the call.
            throw new IllegalArgumentException("Can only be called for layout " + Layout.WIDE_WITH_SAMPLE.name());
        }

        fSample.setAntialiased(antialiased);
    }

    /**
     * Turns on/off the font picker.
     *
     * @param enabled If the font picker is enabled.
     */
    public void setEnabled(boolean enabled)
    {
        fPanel.setEnabled(enabled);
        // Enabling a Swing container does not enable its children. updateControls copies the
        // panel's state onto each combo.
        updateControls();
    }

    /**
     * Get the selected objects and return them in an array.
     *
     * @return An array of the selected object(s)
     * @see java.awt.ItemSelectable#getSelectedObjects()
     */
    public Object[] getSelectedObjects()
    {
        return new Object[]{getSelectedFont()};
    }

    /**
     * Add an item listener.
     *
     * @param listener The listener to be added.
     * @see java.awt.ItemSelectable#addItemListener(java.awt.event.ItemListener)
     */
    public void addItemListener(ItemListener listener)
    {
        // AWTEventMulticaster chains listeners without a list. Adding null returns the existing
        // chain unchanged.
        fItemListener = AWTEventMulticaster.add(fItemListener, listener);
    }

    /**
     * Remove an item listener.
     *
     * @param listener The listener to be removed.
     * @see java.awt.ItemSelectable#removeItemListener(java.awt.event.ItemListener)
     */
    public void removeItemListener(ItemListener listener)
    {
        fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
    }

    /**
     * Set the names of internal components.
     *
     * @param prefix Prefix for component names (non-null, blank OK).
     */
    public void setNamesWithPrefix(String prefix)
    {
        fPanel.setName(prefix + FONT_PICKER_COMPONENT_NAME);
        fNameCombo.setName(prefix + FONT_NAME_COMBOBOX_NAME);
        fStyleCombo.setName(prefix + FONT_STYLE_COMBOBOX_NAME);
        fSizeCombo.setName(prefix + FONT_SIZE_COMBOBOX_NAME);
        
        if (fSample != null) {
            fSample.setLabelName(prefix + FONT_SAMPLE_PANEL_NAME);
        }
    }
    
    /**
     * Create the layout.
     *
     * @param layout Layout to use.
     */
    private void createLayout(Layout layout)
    {
        fPanel.setLayout(new BorderLayout());

        if ((layout == Layout.WIDE) || (layout == Layout.WIDE_WITH_SAMPLE))
        {
            // All on a row.
            final MJPanel nameWrapper = new MJPanel(new BorderLayout());
            nameWrapper.add(fNameCombo, BorderLayout.NORTH);
            final MJPanel sizeStylePanel = new MJPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
            sizeStylePanel.add(fStyleCombo);
            sizeStylePanel.add(fSizeCombo);
            fPanel.add(nameWrapper, BorderLayout.CENTER);
            fPanel.add(sizeStylePanel, BorderLayout.EAST);

            if (layout == Layout.WIDE_WITH_SAMPLE)
            {
                fPanel.add(fSample.getPanel(), BorderLayout.SOUTH);
            }
        }
        else
        {
            // Name combo on top, style and size combos stacked below it.
            final FormLayout layoutb = new FormLayout("p:grow, 2dlu, p", "p, 2dlu, p");
            final PanelBuilder builder = new PanelBuilder(layoutb);
            final CellConstraints cc = new CellConstraints();
            builder.add(fNameCombo, cc.xywh(1, 1, 3, 1));
            builder.add(fStyleCombo, cc.xy(1, 3));
            builder.add(fSizeCombo, cc.xy(3, 3));
            fPanel.add(builder.getPanel(), BorderLayout.CENTER);
        }

        // Syncs the combos to the initial font before any handler is attached, so this setup fires
        // no item events.
        updateControls();
        final ChoiceHandler handler = new ChoiceHandler();
        fNameCombo.addItemListener(handler);
        fStyleCombo.addItemListener(handler);
        fSizeCombo.addItemListener(handler);
        // Typed sizes arrive as action events. actionPerformed also restores the display when the
        // typed text gives no new font.
        fSizeCombo.addActionListener(handler);
    }

    /**
     * Update the controls based on the current selected font.
     */
    private void updateControls()
    {
        fUpdatingControls = true;
        final Font selectedFont = getSelectedFont();
        final String name = selectedFont.getName();
        final int style = selectedFont.getStyle();

        // Linear search by exact name. If the font's name is not listed, the name combo keeps its
        // previous selection.
        for (int i = 0; i < fNameCombo.getItemCount(); i++)
        {
            if (name.equals((String) fNameCombo.getItemAt(i)))
            {
                fNameCombo.setSelectedIndex(i);
                break;
            }
        }

        // Uses the Font style value directly as the list index. The style list must be ordered
        // plain, bold, italic, bold-italic (0 to 3).
        fStyleCombo.setSelectedIndex(style);
        // Selection matches against the combo items, so the FontSize built from the font must
        // equal one of the listed items to show as chosen.
        fSizeCombo.setSelectedItem(FontSize.createFromJavaFont(selectedFont));
        fNameCombo.setEnabled(fPanel.isEnabled());
        fStyleCombo.setEnabled(fPanel.isEnabled());
        fSizeCombo.setEnabled(fPanel.isEnabled());
        if (fSample != null) fSample.setSampleFont(getSelectedFont());
        fUpdatingControls = false;
    }

    /**
     * Fire an item event when selection changes are made.
     */
    private void fireItemEvent()
    {
        if (fItemListener != null)
        {
            // The event's source is this picker, not a combo. Its item is the new font, and the
            // state is always SELECTED.
            final ItemEvent e = new ItemEvent(this,
                                              ItemEvent.ITEM_STATE_CHANGED,
                                              getSelectedFont(),
                                              ItemEvent.SELECTED);
            fItemListener.itemStateChanged(e);
        }
    }

    /**
     * Update the selected font if possible.
     *
     * @return True if updated.
     */
    private boolean updateSelectedFont()
    {
        final String name = (String) fNameCombo.getSelectedItem();
        final int style = fStyleCombo.getSelectedIndex();
        final FontSize size;
        if (fSizeCombo.getSelectedItem() instanceof FontSize) {
            size = (FontSize) fSizeCombo.getSelectedItem();
        }
        else {
            // A typed value gives null when it cannot be read as a size. In that case the font is
            // left unchanged and false is returned.
            size = FontSize.createFromPointSize((String) fSizeCombo.getSelectedItem());
        }
        
        boolean updateString = false;

        if (size != null)
        {
            final Font newFont = new Font(name, style, size.getJavaSize());
    
            // Only a different font is applied, and setSelectedFont tells the listeners of it.
            // Equality suppresses duplicate notifications.
            if (!getSelectedFont().equals(newFont))
            {
                setSelectedFont(newFont);
                updateString = true;
            }
        }
        
        return updateString;
    }
    
    /**
     * Class to track events from the combos.
     */
    private class ChoiceHandler implements ItemListener,
                                           ActionListener
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent evt)
        {
            // When no new font results, for example after typing text that is not a size,
            // updateControls puts the current font's values back into the combos.
            if (!fUpdatingControls && !updateSelectedFont()) updateControls();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // One selection change can raise several item events. Only the first one that yields a
            // different font notifies listeners.
            if (!fUpdatingControls) updateSelectedFont();
        }
    }
}
