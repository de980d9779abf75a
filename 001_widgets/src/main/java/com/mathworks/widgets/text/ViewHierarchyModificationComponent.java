package com.mathworks.widgets.text;

/** A component beside a syntax text pane that changes how the pane's text is laid out (e.g. folds). */
public interface ViewHierarchyModificationComponent {
}
