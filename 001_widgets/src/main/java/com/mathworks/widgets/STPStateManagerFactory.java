package com.mathworks.widgets;

import com.mathworks.widgets.text.fold.FoldStateManager;

/** Hands out the state manager of each kind of syntax text pane state. */
public final class STPStateManagerFactory {
    private static final STPStateManagerFactory INSTANCE = new STPStateManagerFactory();

    private STPStateManagerFactory() {
    }

    public static STPStateManagerFactory getInstance() {
        return INSTANCE;
    }

    /** The one state manager of the kind: the code folds' is the fold state manager. */
    public StateManager getStateManager(StateConstants.Module module) {
        switch (module) {
            case CODE_FOLDS:
                return FoldStateManager.getInstance();
            default:
                throw new IllegalArgumentException(String.valueOf(module));
        }
    }
}
