package com.mathworks.widgets.text;

/** A syntax text pane whose layout components beside it may change. */
public interface STPViewModificationInterface {
    void registerViewHierarchyModificationComponent(ViewHierarchyModificationComponent comp);
}
