package com.mathworks.widgets.text.matlab;

import org.netbeans.editor.Syntax;

/**
 * The saved state of a MatlabSyntax: the editor library's state plus the lexer's MatlabState.
 */
public class MatlabStateInfo extends Syntax.BaseStateInfo {
    private MatlabState fMatlabState;

    public MatlabState getMatlabState() {
        return fMatlabState;
    }

    public void setMatlabState(MatlabState state) {
        fMatlabState = state;
    }
}
