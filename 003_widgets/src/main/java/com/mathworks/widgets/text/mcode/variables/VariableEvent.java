package com.mathworks.widgets.text.mcode.variables;

/** Tells of a variable: the one whose instances are to be renamed to its text. */
public class VariableEvent {
    private final Variable fVariable;

    VariableEvent(Variable variable) {
        fVariable = variable;
    }

    public Variable getVariable() {
        return fVariable;
    }
}
