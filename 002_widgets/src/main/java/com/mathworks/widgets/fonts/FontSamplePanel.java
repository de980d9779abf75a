/*
 * Wraps a centered label with an etched border in a border-layout panel. The label's
 * paintComponent sets the text antialiasing hint from a flag before its normal painting, so
 * setAntialiased only stores the flag and asks for a repaint.
 */
package com.mathworks.widgets.fonts;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Shows a line of sample text in the font a {@link FontPicker} has selected, drawn with or without
 * antialiasing.
 */
class FontSamplePanel {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.fonts.resources.RES_Fonts");

    private final MJPanel fPanel = new MJPanel(new BorderLayout());
    private boolean fAntialiased;
    private final MJLabel fLabel = new MJLabel(BUNDLE.getString("font.sample")) {
        @Override
        protected void paintComponent(Graphics g) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, fAntialiased
                ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            // Setting the hint before this call matters, since the label's own painting draws the
            // text with whatever hint the graphics then holds.
            super.paintComponent(g);
        }
    };

    FontSamplePanel() {
        fLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fLabel.setBorder(BorderFactory.createEtchedBorder());
        fPanel.add(fLabel, BorderLayout.CENTER);
    }

    JComponent getPanel() {
        return fPanel;
    }

    void setLabelName(String name) {
        fLabel.setName(name);
    }

    void setSampleFont(Font font) {
        fLabel.setFont(font);
    }

    void setAntialiased(boolean antialiased) {
        fAntialiased = antialiased;
        // The flag is read only while painting, so without this repaint the sample would keep its
        // old rendering until something else repaints it.
        fLabel.repaint();
    }
}
