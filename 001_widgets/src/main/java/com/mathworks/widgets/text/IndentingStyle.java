package com.mathworks.widgets.text;

/**
 * How a formatter indents lines. The internal names are the values stored in the editor
 * preferences and in the "indenting-type" setting.
 */
public enum IndentingStyle {
    NONE("NoIndent"),
    BLOCK("BlockIndent"),
    SMART("SmartIndent");

    private final String fInternalName;

    IndentingStyle(String internalName) {
        fInternalName = internalName;
    }

    public String getInternalName() {
        return fInternalName;
    }

    /** The style of the internal name; an unknown name throws IllegalArgumentException. */
    public static IndentingStyle lookup(String internalName) {
        for (IndentingStyle style : values()) {
            if (style.fInternalName.equals(internalName)) {
                return style;
            }
        }
        throw new IllegalArgumentException("Not an indenting style: " + internalName);
    }
}
