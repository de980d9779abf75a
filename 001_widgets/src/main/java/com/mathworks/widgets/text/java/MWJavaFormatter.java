/*
 * Holds one indenting style in a field that three paths set: initFormatLayers seeds it from the
 * kit's indenting-type setting, settingsChange refreshes it when an event names that setting, and
 * setFormattingType sets it directly. changeRowIndent reads the field on every indent change, so
 * the NONE style leaves each row untouched while any other style hands the change to the inherited
 * formatter.
 */
package com.mathworks.widgets.text.java;

import com.mathworks.widgets.text.IndentingStyle;
import com.mathworks.widgets.text.SmartFormatter;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.ext.java.JavaFormatter;

/**
 * The Java formatter with the indenting-type setting, as MWXMLFormatter has it for XML: the kit's
 * setting picks the style (SMART when it has none), and the NONE style changes no row's indent.
 */
public class MWJavaFormatter extends JavaFormatter implements SmartFormatter {
    private IndentingStyle fFormattingType;

    public MWJavaFormatter(Class kitClass) {
        super(kitClass);
    }

    @Override
    protected void initFormatLayers() {
        super.initFormatLayers();
        String s = SettingsUtil.getString(getKitClass(), "indenting-type", null);
        setFormattingType(s != null ? IndentingStyle.lookup(s) : IndentingStyle.SMART);
    }

    @Override
    public void settingsChange(SettingsChangeEvent evt) {
        super.settingsChange(evt);
        // A null event, or an event for another setting, leaves the style as it is. An
        // indenting-type event whose setting now reads null also keeps the old style, while
        // initialization falls back to SMART in that case.
        if (evt != null && "indenting-type".equals(evt.getSettingName())) {
            String s = SettingsUtil.getString(getKitClass(), "indenting-type", null);
            if (s != null) {
                setFormattingType(IndentingStyle.lookup(s));
            }
        }
    }

    @Override
    public void changeRowIndent(BaseDocument doc, int offset, int indent) throws BadLocationException {
        if (fFormattingType != IndentingStyle.NONE) {
            super.changeRowIndent(doc, offset, indent);
        }
    }

    public IndentingStyle getFormattingType() {
        return fFormattingType;
    }

    public void setFormattingType(IndentingStyle style) {
        fFormattingType = style;
    }
}
