package com.mathworks.widgets.datatransfer;

/** The value of a variable written out: as M code, and as text for other programs. */
public interface VariableLiteral {
    String getMatlabLiteral();

    String getExternalLiteral();
}
