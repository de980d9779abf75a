package com.mathworks.widgets.text;

/**
 * A formatter that can indent smartly; its indenting style can be switched, e.g. to SMART for one
 * reformat and back.
 */
public interface SmartFormatter {
    IndentingStyle getFormattingType();

    void setFormattingType(IndentingStyle style);
}
