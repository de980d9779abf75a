package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.MatlabState;
import com.mathworks.widgets.text.matlab.MatlabStateInfo;
import com.mathworks.widgets.text.matlab.MatlabSyntax;

import org.netbeans.editor.Syntax;

/**
 * The M syntax analyzer of the editor kits: a MatlabSyntax on the M lexer and token manager,
 * starting in the state of a file and copying the text it loads.
 */
public class MSyntax extends MatlabSyntax {

    public MSyntax() {
        super(MTokenManager.getInstance(), MLexer.getInstance(), MTokenContext.contextPath,
              MLexer.getInitialState(false), true);
    }

    /** Sets whether load() copies the text it is given rather than lexing it at once. */
    public void setCopyLoadBufferState(boolean copy) {
        setCopyLoadBuffer(copy);
    }

    /** Sets whether lexing starts as at a command line rather than at the start of a file. */
    public void setUseCommandLineInitialState(boolean commandLine) {
        setInitialState(MLexer.getInitialState(commandLine));
    }

    @Override
    public Syntax.StateInfo createStateInfo() {
        return new MStateInfo();
    }

    /** The saved state of an MSyntax; getStateInfo() is the M lexer's state. */
    public static class MStateInfo extends MatlabStateInfo {
        public MatlabState getStateInfo() {
            return getMatlabState();
        }
    }
}
