/*
 * Names three function-indenting schemes, each tied to a stored string name; getScheme maps such a
 * name back to its constant.
 */
package com.mathworks.widgets.text.matlab;

public enum MatlabIndentingScheme {

    CLASSIC("ClassicFunctionIndent"),
    MIXED("MixedFunctionIndent"),
    ALL("AllFunctionIndent");

    private final String fName;

    MatlabIndentingScheme(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    /**
     * Searches the constants in order for an exact, case-sensitive match; unknown names and null
     * both end in IllegalArgumentException.
     */
    public static MatlabIndentingScheme getScheme(String schemeName) {
        for (MatlabIndentingScheme scheme : MatlabIndentingScheme.values()) {
            if (scheme.fName.equals(schemeName)) return scheme;
        }
        throw new IllegalArgumentException("Scheme name '" + schemeName + "' is not valid");
    }
}
