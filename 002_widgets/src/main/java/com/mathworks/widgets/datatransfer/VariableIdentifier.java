package com.mathworks.widgets.datatransfer;

/**
 * This class represents the identifier for a variable in a workspace 
 */
public class VariableIdentifier {
	/**
	 * Holds the values exactly as passed. Nothing is validated and nothing changes after
	 * construction.
	 */
	private String fVariable = null;
	private String fExpression = null;
	private int fWorkspaceID; // workspace ID
	
	public VariableIdentifier(String variable, String expression, int workspaceID) {
		this.fVariable = variable;
		this.fExpression = expression;
		this.fWorkspaceID = workspaceID;
	}

    public final String getVariable() { return fVariable; }
    public final String getExpression() { return fExpression; }
    public int getWorkspaceID() { return this.fWorkspaceID; }
}
