/*
 * Lets the user choose between the desktop font and a custom font. Two mutually exclusive check
 * boxes sit above a FontPicker, and one listener on both enables the picker only while the custom
 * choice is selected. Callers read the choice with getUseDesktopFont and the font with
 * getSelectedFont.
 */
package com.mathworks.widgets;

import com.mathworks.beans.editors.FontPicker;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

public class DesktopFontPicker extends MWPanel { 
    private static final String RES = "com.mathworks.widgets.resources.RES_DTFontPicker";
    private class Handler implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            updateControls(); 
        }
    }
    /**
     * The bundle is loaded on the first getResource call and shared by every instance.
     */
    private static ResourceBundle sBundle = null;
    private MWCheckbox fDesktopRB, fCustomRB;
    private MWExclusiveGroup fRBGroup;
    private FontPicker fPicker;
    public DesktopFontPicker(boolean selected, Font defaultFont) {
        setLayout(new BorderLayout(0, 6));
        fRBGroup = new MWExclusiveGroup();
        fPicker = new FontPicker(defaultFont, true);
	fDesktopRB = new MWCheckbox(getResource("rb.UseDesktopFont"), fRBGroup, selected);
	fCustomRB = new MWCheckbox(getResource("rb.UseCustomFont"), fRBGroup, !selected);        
	MWPanel north = new MWPanel(new MWGridLayout(0, 1, 0, 8, 65536));
        add(fPicker, BorderLayout.CENTER);
        north.add(fDesktopRB);
        north.add(fCustomRB);
        add(north, BorderLayout.NORTH);
        // A blank canvas on the west side, sized from spacerSize, indents the picker.
        add(new MWCanvas(spacerSize(), 5), BorderLayout.WEST);
        Handler handler = new Handler();
        fDesktopRB.addItemListener(handler);
        fCustomRB.addItemListener(handler);
        // Brings the picker's enabled state in line with selected before any item event arrives.
        updateControls();
    }
    public String getUseDesktopFontLabel ()  {
        // Returns a new String built from the check box's current label text.
        return new String (fDesktopRB.getLabel());
    }
    /**
     * A null or empty label is ignored and the current text is kept.
     */
    public void setUseDesktopFontLabel (String label) {
        if (label == null || label.length() < 1) {
            return;
        }
        fDesktopRB.setLabel (label);
    }
    public boolean getUseDesktopFont() {
        return fDesktopRB.getState();
    }
    public Font getSelectedFont() {
        return fPicker.getSelectedFont();
    }  
    private void updateControls() {
	fPicker.setEnabled(!fDesktopRB.getState());
    }
    /**
     * Uses the check box size plus 5, or a flat 18 when the size is 15 or less: a size of 13 gives
     * 18, and 16 gives 21.
     */
    private int spacerSize() {
        int desiredSize = Decorations.getChecksize();
        if (desiredSize > 15) {
            desiredSize += 5;
        } else {
            desiredSize = 18;
        }
        return desiredSize;
    }
    /**
     * ResourceBundle.getString throws MissingResourceException for a key the bundle lacks.
     */
    private static final String getResource(String resName) {
        String retval = null;
        if (sBundle == null) {
            sBundle = ResourceBundle.getBundle(RES);
        }
        if (sBundle != null) {
            retval = sBundle.getString(resName);
        }
        return retval;
    }
}
