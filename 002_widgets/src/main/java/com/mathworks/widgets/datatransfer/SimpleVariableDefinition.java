package com.mathworks.widgets.datatransfer;

import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.SpreadsheetResultObservable;

import java.awt.datatransfer.Transferable;

/**
 * This class represents a MATLAB variable expression with an optional associated literal.
 * It is used to pass variable representations via DataFlavor.
 */
public class SimpleVariableDefinition
{
	/**
	 * The identifier is needed by getVariable and getExpression. The literal is optional and may
	 * be null.
	 */
	private VariableIdentifier fIdentifier = null;
	private VariableLiteral fLiteral = null;	

	public SimpleVariableDefinition(VariableIdentifier identifier) {
		this(identifier,null);
	}
	
	public SimpleVariableDefinition(VariableIdentifier identifier, VariableLiteral literal) {
		this.fIdentifier = identifier;
		this.fLiteral = literal;
	}
	
    /**
     * Both identifier getters dereference fIdentifier, so they throw NullPointerException if it
     * was constructed with null.
     */
    public final String getVariable() { return fIdentifier.getVariable(); }
    public final String getExpression() { return fIdentifier.getExpression(); }
    /**
     * When there is no literal, both literal getters return null instead of throwing.
     */
    public final String getLiteral() { return fLiteral==null ? null : fLiteral.getMatlabLiteral(); }
    public final String getExternalLiteral() { return fLiteral==null ? null : fLiteral.getExternalLiteral(); }
    
    public void populateClipboards() {
    	populateClipboards(null);
    }
    
    /**
     * Copies this variable's value to the clipboard (and to the X selection on X Windows),
     * then notifies the given observable, if any.
     */
    public void populateClipboards(SpreadsheetResultObservable pResultObservable) {
        // The rich clipboard content is a one-element list holding only this definition.
        Transferable transferable = MLDataFlavor.encodeSimpleVariableListFlavor(new SimpleVariableDefinition[] {this});

        // The external literal is the plain-text form placed on the clipboard, and on X Windows in
        // the primary selection too. It is null when no literal was given.
        String externalLiteral = getExternalLiteral();
        if (PlatformInfo.isXWindows()) {
            MJClipboard.getMJClipboard().setXSelectionContents(externalLiteral);
        }
        MJClipboard.getMJClipboard().setContents(externalLiteral, transferable, null);
        // Observers are notified only after both the selection and the clipboard have been set.
        if (pResultObservable != null) {
            pResultObservable.notifyRegisteredObservers("Copy: copy to clipboard done");
        }
    }
}
