package com.mathworks.widgets;

/**
 * The text of a tooltip that the user may close. Once the user has closed it, the data says so,
 * and tips that offer it are not shown again.
 */
public final class ClosableToolTipData {
    private final String fText;
    private volatile boolean fPreferenceSetToClose;

    public ClosableToolTipData(String text) {
        fText = text;
    }

    public String getText() {
        return fText;
    }

    public boolean isPreferenceSetToClose() {
        return fPreferenceSetToClose;
    }

    void setPreferenceSetToClose() {
        fPreferenceSetToClose = true;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ClosableToolTipData
                && (fText == null ? ((ClosableToolTipData) object).fText == null : fText.equals(((ClosableToolTipData) object).fText));
    }

    @Override
    public int hashCode() {
        return fText == null ? 0 : fText.hashCode();
    }
}
