package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.MatlabFormatSupport;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.FormatWriter;

/**
 * Support class for Matlab format layers, which provides access to the Token Manager.
 */
public class MFormatSupport extends MatlabFormatSupport
{
    /**
     * Uses the shared MTokenManager and MLexer instances.
     */
    public MFormatSupport(final FormatWriter fw)
    {
        super(MTokenManager.getInstance(), MLexer.getInstance(), fw);
    }

    /**
     * Determines whether the specified token is part of a function definition line or, more
     * specifically, whether it represents a nested function.
     *
     * @param function_tokePnItem the token to be checked
     * @return <code>true</code> if <code>token</code> is part of a function definition and is
     * nested, or <code>false</code> otherwise.
     */
    @Override
    protected boolean isNestedFunction(final TokenItem function_tokePnItem)
    {
        // Only function tokens can qualify.
        if (!getManager().isFunctionToken(function_tokePnItem.getTokenID())) {
            return false;
        }
        // Files that MTokenUtils.isNewStyle rejects never report nested functions.
        if (!MTokenUtils.isNewStyle((BaseDocument)getFormatWriter().getDocument())) {
            return false;
        }
        // The token counts as nested when findFunction finds an enclosing function through the
        // statement cache.
        return getManager().findFunction(function_tokePnItem, getStatementCache()) != null;
    }

    /**
     * Determines whether the specified token is part of a function definition line or, more
     * specifically, whether it represents a nested or methods function.
     *
     * @param function_tokePnItem the token to be checked
     * @return <code>true</code> if <code>token</code> is part of a function definition and is
     * nested or in a methods block, or <code>false</code> otherwise.
     */
    @Override
    protected boolean isIndentableFunction(final TokenItem function_tokePnItem)
    {
        // Either condition makes the function indentable.
        return isNestedFunction(function_tokePnItem) || isMethodsFunction(function_tokePnItem);
    }

    /**
     * Determines whether the specified token is part of a methods block function.
     *
     * @param function_token the token to be checked
     * @return <code>true</code> if <code>token</code> is part of a methods block function,
     *         <code>false</code> otherwise.
     */
    private boolean isMethodsFunction(final TokenItem function_token)
    {
        if (!getManager().isFunctionToken(function_token.getTokenID())) {
            return false;
        }

        // A non-null result from findMethods is taken to mean the function sits in a methods
        // block.
        return findMethods(function_token) != null;
    }

    /**
     * Finds the "methods" keyword token enclosing the given function token.
     *
     * @param function_tokePnItem the token to be checked.
     * @return the "methods" token above the function, or <code>null</code> if there is none.
     */
    private TokenItem findMethods(final TokenItem function_tokePnItem)
    {
        // The search runs against the statement cache with FUNCTION and NESTED as the acceptable
        // token IDs.
        return getManager().findTokenFromAcceptableSet(function_tokePnItem,
                                                  30,
                                                  new TokenID[]{MTokenContext.FUNCTION, MTokenContext.NESTED},
                                                  getStatementCache());
    }
}
