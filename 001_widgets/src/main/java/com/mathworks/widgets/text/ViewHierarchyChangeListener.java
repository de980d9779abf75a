package com.mathworks.widgets.text;

/** Told when the layout of a syntax text pane's text changes (e.g. folds open or close). */
public interface ViewHierarchyChangeListener {
    void viewHierarchyChanged(ViewHierarchyChangeEvent event);
}
