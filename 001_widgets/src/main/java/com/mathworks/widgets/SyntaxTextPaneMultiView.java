package com.mathworks.widgets;

/**
 * Views of one syntax text pane's document. A pane that provides such views identifies itself by
 * the {@link ViewProviderKey} marker.
 */
public final class SyntaxTextPaneMultiView {
    private SyntaxTextPaneMultiView() {
    }

    /** Marks a pane as the key under which its views are provided. */
    public interface ViewProviderKey {
    }
}
