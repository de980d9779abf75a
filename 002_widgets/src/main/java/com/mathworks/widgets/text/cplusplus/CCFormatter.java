package com.mathworks.widgets.text.cplusplus;

import com.mathworks.widgets.text.java.MWJavaFormatter;

/**
 * The C/C++ formatter, which CCKit makes for its kit class: C and C++ indent by their braces as
 * Java does, with the same indenting styles.
 */
public class CCFormatter extends MWJavaFormatter {
    public CCFormatter(Class kitClass) {
        super(kitClass);
    }
}
