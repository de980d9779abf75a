package com.mathworks.widgets.color;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * ColorDialog represents a dialog in which colors can be selected from a panel of colors.
 */
public class ColorDialog {
    private MJDialog fBasicColorDialog;
    private Color  fSelectedColor = null;
    private String fTitle;
    private boolean fApproved = false;
    private final ColorPickerPanel fColorSwatchPanel;
    private final JPanel fOkCancelButtonBar;
    private Color fInitialColor = Color.WHITE;

    /**
     * Constructs a ColorDialog with title as returned by getString("moreColorsDialog.title") from
     * the color picker resource bundle
     */
    public ColorDialog() {
        // Falls back to the localized title from the color picker bundle; the key must exist there
        // or getString throws.
        this(ColorPickerUtils.getBundle().getString("moreColorsDialog.title"));
    }

    /**
     * Constructs a ColorDialog with the specified title
     * @param title Title of the dialog window
     */
    public ColorDialog(String title) {
        fTitle    = title;
        fApproved = false;
        // The swatch panel and button bar are built once here and reused by every showDialog call.
        fColorSwatchPanel = new ColorPickerPanel(false);
        fColorSwatchPanel.setName("SwatchPanel");
        fOkCancelButtonBar = createOKCancelPanel();
        fOkCancelButtonBar.setName("ButtonBar");
        // Until setInitialColor is called, the panel opens on white.
        fColorSwatchPanel.setMatlabColor(fInitialColor);
    }

    /**
     * Shows a modal dialog box containing a color swatch panel and OK/Cancel buttons
     * @param parent component which will be used as the dialog's parent for positioning
     * @return the selected color on success. null if the user cancelled
     */
    public Color showDialog(Component parent) {
        // A fresh modal dialog is created on each call; close() disposes it again.
        fApproved = false;
        fBasicColorDialog = WindowUtils.createDialogToParent(parent, fTitle, true);
        fBasicColorDialog.setCloseOnEscapeEnabled(true);
        // Keyboard focus starts on the swatch that matches the initial color.
        fBasicColorDialog.setFocusTarget(fColorSwatchPanel.findButtonForColor(fInitialColor));
        fBasicColorDialog.setName("BasicColorDialog");
        // Clicking a swatch approves and closes at once, just like pressing OK.
        fColorSwatchPanel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSelectedColor();
            }
        });
        fBasicColorDialog.setResizable(false);
        Container contentPane = fBasicColorDialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(fColorSwatchPanel);
        contentPane.add(fOkCancelButtonBar, BorderLayout.SOUTH);
        fBasicColorDialog.pack();
        WindowUtils.positionUnderneathParentTitle( fBasicColorDialog.getOwner(), fBasicColorDialog );
        // Being modal, show() blocks until close() hides the dialog, so the fields read below are
        // already set.
        fBasicColorDialog.show();
        // Only OK or a swatch click sets fApproved; after Cancel or Escape it is still false.
        return fApproved ? fSelectedColor : null;
    }

    private JPanel createOKCancelPanel() {
        MJButton okButton = new MJButton(MJUtilities.intlString("labelOK"));
        okButton.setName("OKButton");
        okButton.requestFocusInWindow();
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSelectedColor();
            }
        });
        MJButton cancelButton = new MJButton(MJUtilities.intlString("labelCancel"));
        cancelButton.setName("CancelButton");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        return ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
    }

    /**
     * The dialog exists only once showDialog has run, hence the null check.
     */
    private void close() {
        if( fBasicColorDialog == null )
            return;

        fBasicColorDialog.setVisible(false);
        fBasicColorDialog.dispose();
    }

    /**
     * Sets the dialog's title
     * @param title Title for the dialog window
     */
    public void setTitle(String title) {
        this.fTitle = title;
    }

    /**
     * Returns the title of the dialog
     * @return title of the dialog window
     */
    public String getTitle() {
        return fTitle;
    }

    private void setSelectedColor() {
        // The flag and color must be stored before close(), because closing releases the blocked
        // show() call that reads them.
        fApproved = true;
        fSelectedColor = fColorSwatchPanel.getCurrentColor();
        close();
    }

    /**
     * Sets the initial color of this ColorDialog
     * @param color The color to be displayed when the ColorDialog is opened
     */
    public void setInitialColor( Color color ) {
        // Null is rejected, so fInitialColor is never null when matched against the swatch
        // buttons.
        if (color == null) {
            throw new IllegalArgumentException("Input color cannot be null");
        }
        fInitialColor = color;
        fColorSwatchPanel.setMatlabColor(fInitialColor);
    }

    /**
     * Returns the currently selected Color.
     * @return Color instance that was last selected by User interaction
     */
    public Color getCurrentColor() {
        // Reads the panel directly, so it can differ from what showDialog returned, for example
        // after Cancel.
        return fColorSwatchPanel.getCurrentColor();
    }

    /**
     * Returns the MJPanel widget that is used for basic color selection
     * @return renderer object for ColorPickerPanel
     */
    public MJPanel getPickerPanel() {
        return fColorSwatchPanel;
    }
}
