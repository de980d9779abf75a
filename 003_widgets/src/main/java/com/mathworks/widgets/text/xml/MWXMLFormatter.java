/*
 * Extends the NetBeans XML formatter with an indenting style read from the kit's "indenting-type"
 * setting. initFormatLayers sets the style, and settingsChange keeps it in step with later changes
 * to that setting. changeRowIndent checks the style, so the NONE style leaves each row's
 * indentation untouched.
 */
package com.mathworks.widgets.text.xml;

import com.mathworks.widgets.text.IndentingStyle;
import com.mathworks.widgets.text.SmartFormatter;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.modules.xml.text.indent.XMLFormatter;

/**
 * derived from XMLFormatter -- adds indenting-type setting support
 */
public class MWXMLFormatter extends XMLFormatter implements SmartFormatter {
    /**
     * Creates a new instance of MWXMLFormatter
     */
    public MWXMLFormatter(Class kitClass) {
        super(kitClass);
    }

    /**
     * Simple formatter override
     */
    @Override
    protected void initFormatLayers() {
        super.initFormatLayers();
        // If the setting is missing, the style falls back to SMART; if it is present, the string
        // is mapped through IndentingStyle.lookup.
        String s = SettingsUtil.getString(getKitClass(), "indenting-type", null);
        if (s != null)
            setFormattingType(IndentingStyle.lookup(s));
        else
            setFormattingType(IndentingStyle.SMART);
    }

    /**
    * Returns true if the basic indenting-type setting is selected
    */
    public boolean isSimple() {
        // Returns true only for NONE; SMART and every other style keep the inherited row
        // reindenting.
        return fFormattingType == IndentingStyle.NONE;
    }

    /**
    * Processes changes of settings.
    */
    @Override
    public void settingsChange(SettingsChangeEvent evt) {
        super.settingsChange(evt);

        // A null event, or a change to any other setting, leaves the style unchanged. A null
        // setting value also keeps the current style, unlike the SMART fallback in
        // initFormatLayers.
        String settingName = (evt != null) ? evt.getSettingName() : null;
        if ((settingName != null) && (settingName.equals("indenting-type"))) {
            String s = SettingsUtil.getString(getKitClass(), settingName, null);
            if (s != null)
                setFormattingType(IndentingStyle.lookup(s));
        }
    }

    /**
     * Simple formatter override
     */
    @Override
    public void changeRowIndent(BaseDocument doc, int offset, int indent) throws BadLocationException {
        // Leaving out the super call is what stops indentation changes in NONE mode.
        if (!this.isSimple()) {
            super.changeRowIndent(doc, offset, indent);
        }
    }
    
    public void setFormattingType(IndentingStyle theFormattingType) {
        fFormattingType = theFormattingType;
    }

    public IndentingStyle getFormattingType() {
        return fFormattingType;
    }

    /** indenting style setting state */
    private IndentingStyle fFormattingType;
}
