package com.mathworks.widgets;

/** Names of the kinds of state that state managers keep. */
public final class StateConstants {
    private StateConstants() {
    }

    /** A kind of state, with its own state manager. */
    public enum Module {
        CODE_FOLDS
    }
}
