package com.mathworks.widgets.grouptable;

/** Gives items display effects, such as a tooltip or a color style. */
public interface Affordance<T> {
    /** The effects for the item, or null for none. */
    DisplayEffects getEffects(T item);
}
