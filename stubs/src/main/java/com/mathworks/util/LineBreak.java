/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

/** The line break styles of text files. */
public enum LineBreak {
    UNIX("\n"),
    WINDOWS("\r\n"),
    MAC("\r");

    private final String fLineBreak;

    LineBreak(String lineBreak) {
        fLineBreak = lineBreak;
    }

    public String getLineBreakString() {
        return fLineBreak;
    }

    /** The style whose break is the given string. */
    public static LineBreak lookup(String lineBreak) {
        for (LineBreak b : values()) {
            if (b.fLineBreak.equals(lineBreak)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Not a line break: " + lineBreak);
    }

    /** The style of this platform's line separator. */
    public static LineBreak getPlatformPreferred() {
        return lookup(System.lineSeparator());
    }
}
