package com.mathworks.widgets.find;

import java.awt.Component;

/**
 * A tool that the find dialog searches in. The tool registers itself with
 * {@link FindDialog#registerComponent} and opens the dialog with {@link FindDialog#invoke}; the
 * dialog's buttons then call it back with the current search settings.
 */
public interface FindClientInterface {
    /** The component that opened the dialog; the dialog belongs to its window. */
    Component getInvoker();

    /** Brings the tool's window to the front. */
    void bringForward();

    void addFindParentListener(FindParentListener listener);

    void removeFindParentListener(FindParentListener listener);

    void findForward(FindEvent event);

    void findBack(FindEvent event);

    void replace(FindEvent event);

    void replaceAll(FindEvent event);
}
