package com.mathworks.widgets.desk;

import java.awt.Component;

/**
 * What holds desktop occupants: a frame, an internal frame, an on-top window.
 */
public interface DTContainer {
    /** How far bringing an occupant to the front reaches. */
    enum Scope {
        /** Only within its container. */
        CONTAINER,
        /** Its container's window too. */
        WINDOW
    }

    void add(DTOccupant occupant, DTLocation location);

    void remove(DTOccupant occupant);

    /** The selectable after the given one, or null; with cycle, the first follows the last. */
    DTSelectable getNext(DTSelectable selectable, boolean cycle);

    DTSelectable getPrevious(DTSelectable selectable, boolean cycle);

    void replaceChild(Component oldChild, Component newChild);

    void toFront(DTOccupant occupant, Scope scope);

    /** Whether the keyboard can move the occupant; where it cannot, startKeyMove does nothing. */
    default boolean canMoveWithKeys(DTOccupant occupant) {
        return false;
    }

    default boolean canResizeWithKeys(DTOccupant occupant) {
        return false;
    }

    default void startKeyMove(DTOccupant occupant) {
    }

    default void startKeyResize(DTOccupant occupant) {
    }
}
