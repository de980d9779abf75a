package com.mathworks.widgets.text.mcode.variables;

/**
 * Asks for the instances of a variable to be highlighted: the variable now, the variable as it was
 * before a rename began (the same one when none is under way), and whether it was asked for
 * unconditionally.
 */
public class HighlightEvent extends VariableEvent {
    private final Variable fLastVariable;
    private final boolean fRenaming;
    private final boolean fAlwaysHighlight;

    HighlightEvent(Variable variable, Variable lastVariable, boolean renaming, boolean alwaysHighlight) {
        super(variable);
        fLastVariable = lastVariable;
        fRenaming = renaming;
        fAlwaysHighlight = alwaysHighlight;
    }

    public Variable getLastVariable() {
        return fLastVariable;
    }

    public boolean isRenaming() {
        return fRenaming;
    }

    public boolean alwaysHighlight() {
        return fAlwaysHighlight;
    }
}
