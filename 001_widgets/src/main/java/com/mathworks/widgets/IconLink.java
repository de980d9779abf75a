/*
 * Builds a small panel showing an optional icon followed by a one-link HyperlinkLabel that runs
 * the given Runnable when clicked. The enabled state lives on the outer panel, and each change to
 * it throws away and recreates both children. This keeps the link's disabled styling, which
 * HyperlinkLabel fixes at construction, in step with the state. getComponent returns the same
 * panel throughout, so callers can keep the reference across rebuilds.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The IconLink class allows you to create a combination of a
 * HyperlinkLabel and a JLabel which contains an icon. The HyperlinkLabel
 * is disabled and enabled with the icon component.
 */
public class IconLink {

    private final Runnable  fCode;
    private final String    fName;
    private final Icon      fIcon;
    private final boolean   fBold;
    private final String    fText;
    private final MJPanel   fComponent;

    public IconLink(final String aSourceName, final String aText, final Icon aIcon, final Runnable aCode) {
        this(aSourceName, aText, aIcon, false, aCode);
    }
    
    public IconLink(final String aSourceName, final String aText, final Icon aIcon, final boolean aBold, final Runnable aCode) {
        fName = aSourceName;
        fText = aText;
        fIcon = aIcon;
        fBold = aBold;
        fCode = aCode;
        fComponent = new MJPanel();
        rebuild();
    }

    /**
     * Clears the panel and rebuilds it from the stored fields. The panel's current enabled state
     * decides whether the link is created in its gray disabled form and whether the icon and link
     * are enabled.
     */
    private void rebuild() {
        fComponent.removeAll();
        fComponent.setLayout(new GridBagLayout());

        // The source name becomes the link's component name, and the text doubles as its
        // accessible name.
        final HyperlinkLabel link = new HyperlinkLabel(fText, FlowLayout.LEFT, 
                    new ActionListener() {
                        public void actionPerformed(final ActionEvent actionEvent) {
                            fCode.run();
                        }
                    }, fName, fText, false, fBold, !fComponent.isEnabled());
        link.setOpaque(false);
        // Disabling the HyperlinkLabel itself is what stops clicks, since its links act only while
        // it is enabled.
        link.setEnabled(fComponent.isEnabled());

        fComponent.setOpaque(false);

        MJLabel icon = new MJLabel(fIcon);
        icon.setEnabled(fComponent.isEnabled());

        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(3, 3, 3, 3);

        // Without an icon the link takes column 0; with one, the icon takes column 0 and the link
        // takes column 1.
        if (fIcon != null) {
            fComponent.add(icon, gbc);
            gbc.gridx++;
        }
        fComponent.add(link, gbc);
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * Sets the flag first because rebuild reads it to create the children.
     */
    public void setEnabled(final boolean enable) {
        fComponent.setEnabled(enable);
        rebuild();
    }

    public boolean isEnabled() {
        return fComponent.isEnabled();
    }

    public JComponent getComponent() {
        return fComponent;
    }
}
