/*
 * Two validation levels, each carrying a short label string returned by getLabel.
 */
package com.mathworks.widgets.login;

public enum ValidationCriteria {

    TWENTY_FOUR_HOUR("L0"),
    NINETY_DAY("L1");

    private final String fLabel;

    private ValidationCriteria(final String label) {
        fLabel = label;
    }

    public String getLabel() {
        return fLabel;
    }
}
