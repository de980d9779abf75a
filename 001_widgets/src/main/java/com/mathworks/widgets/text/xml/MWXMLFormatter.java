/*
 * XML formatter that can switch indenting off. It tracks the "indenting-type" setting for its kit
 * class, and when the value is "NoIndent" it skips row reindentation. The value is read when
 * format layers are initialized, defaulting to "SmartIndent", and re-read whenever that setting
 * changes.
 */
package com.mathworks.widgets.text.xml;

import com.mathworks.widgets.text.SmartFormatter;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.modules.xml.text.indent.XMLFormatter;

public class MWXMLFormatter extends XMLFormatter implements SmartFormatter {
    /**
     * Current indenting type; it is null until initFormatLayers runs. Any value other than
     * "NoIndent" counts as smart indenting.
     */
    private String fFormattingType;

    public MWXMLFormatter(Class kitClass) {
        super(kitClass);
    }

    @Override
    protected void initFormatLayers() {
        super.initFormatLayers();
        String type = SettingsUtil.getString(
                getKitClass(), "indenting-type", null);
        if (type != null) {
            setFormattingType(type);
        } else {
            setFormattingType("SmartIndent");
        }

    }

    public boolean isSimple() {
        return "NoIndent".equals(fFormattingType);
    }

    @Override
    public void settingsChange(SettingsChangeEvent evt) {
        super.settingsChange(evt);
        // A null event or null setting name is ignored after the superclass has handled it.
        String settingName = (evt != null) ? evt.getSettingName() : null;
        if (settingName != null) {
            if (settingName.equals("indenting-type")) {
                String type = SettingsUtil.getString(
                        getKitClass(), settingName, null);
                // If the setting was removed, the previous type stays in force instead of
                // resetting to the default.
                if (type != null) {
                    setFormattingType(type);
                }
            }
        }
    }

    @Override
    public void changeRowIndent(BaseDocument doc, int position, int indent) throws BadLocationException {
        // In "NoIndent" mode, requested indent changes are dropped silently and the row stays as
        // typed.
        if (!isSimple())
            super.changeRowIndent(doc, position, indent);
    }

    /**
     * Set type of formatting.
     *
     * @param type formatting type. Possible values are:
     *             <ul>
     *             <li>"NoIndent" - no indenting or formatting
     *             <li>"SmartIndent" - indenting and formatting performed
     *             </ul>
     */
    public void setFormattingType(String type) {
        fFormattingType = type;
    }

    /**
     * @return String formatting type
     */
    public String getFormattingType() {
        return fFormattingType;
    }

}
