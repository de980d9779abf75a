package com.mathworks.widgets.text;

/** A component beside a syntax text pane that changes how the pane's text is laid out (e.g. folds). */
public interface ViewHierarchyModificationComponent {
    /** The listener is told each time the component changes the layout. */
    void addViewHierarchyChangeListener(ViewHierarchyChangeListener listener);

    /** Lets go of the pane and of the listeners, once the pane is done with. */
    void cleanup();
}
