package com.mathworks.widgets;

/**
 * Adds entries to the given context; T must match the context's element type.
 */
public interface DynamicMenuContributor<T> {
    /**
     * @param context the context to contribute menu items to
     */
    void contribute(final DynamicMenuContext<T> context);
}
