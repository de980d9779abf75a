/*
 * Defines data flavors for lists of variable definitions, MAT-file variable references and
 * promptless strings, and converts between typed arrays and Transferables that carry those lists.
 * Each encoder wraps an array as a List in an MJTransferable under one flavor. Each matching
 * decoder asks the Transferable for that flavor and copies the List back into a typed array
 * through the shared decodeList. decodeList checks that the data is a List and that every element
 * has the expected class. A helper joins the MATLAB literals of a simple variable list into one
 * comma-separated string.
 */
package com.mathworks.widgets.datatransfer;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MLDataFlavor extends MJDataFlavor 
{
    //////////////////////////////////////////////////////////////////////////////////////////////
    // DataFlavors ///////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Flavor for a serialized list of SimpleVariableDefinitions.
     */
    public static final DataFlavor serializedVariableListFlavor = createConstant(
        "application/x-matlab-serialized-variable-list;class=java.util.List",
        null);

    /**
     * Flavor for a list of SimpleVariableDefinitions.
     */
    public static final DataFlavor simpleVariableListFlavor = createConstant(
        "application/x-matlab-variable-list;class=java.util.List",
        null);

    /**
     * Flavor used to represent MATFileVariableReferences
     */
    public static final DataFlavor matReferenceListFlavor = createConstant(
            "application/x-matlab-mat-reference-list;class=java.util.List",
            null);

    /**
     * Flavor used to represent promptless strings
     */
    public static final DataFlavor cwPromptlessStringFlavor = createConstant(
            "application/x-matlab-promptless-string;class=java.lang.String",
            null);

    //////////////////////////////////////////////////////////////////////////////////////////////
    // DECODERS //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static SimpleVariableDefinition[] decodeSerializedVariableListFlavor(final Transferable pTransferable)
        throws UnsupportedFlavorException, IOException, IllegalArgumentException
    {
        // The serialized and simple decoders return the same element type and differ only in which
        // flavor they request from the Transferable.
        return decodeList(pTransferable, serializedVariableListFlavor, 
            SimpleVariableDefinition.class);
    }

    public static SimpleVariableDefinition[] decodeSimpleVariableListFlavor(final Transferable pTransferable)
            throws UnsupportedFlavorException, IOException, IllegalArgumentException
    {
        return decodeList(pTransferable, simpleVariableListFlavor, 
            SimpleVariableDefinition.class);
    }

    public static MATFileVariableReference[] decodeMatReferenceListFlavor(final Transferable pTransferable) 
        throws UnsupportedFlavorException, IOException, IllegalArgumentException
    {
        return decodeList(pTransferable, matReferenceListFlavor, 
            MATFileVariableReference.class);
    }
    
    /**
     * The result array has exactly the list's size and keeps its order. The size is read before
     * iterating, so every slot is filled when no element fails the type check.
     */
    private static <C> C[] decodeList(final Transferable pTransferable, 
        final DataFlavor pFlavor, final Class<C> pClass)
            throws UnsupportedFlavorException, IOException, IllegalArgumentException
    {
        final List<?> transferData;
        try {
            // A ClassCastException from this cast becomes an IllegalArgumentException naming the
            // flavor, so callers see one exception type for any contract breach in the data's
            // shape.
            transferData = (List<?>) pTransferable.getTransferData(pFlavor);
        } catch (final ClassCastException ex) {
            throw new IllegalArgumentException("Data of flavor "
                + pFlavor.getHumanPresentableName() 
                + " is not a List, as required by the flavor's contract.");
        }

        final Iterator<?> transferDataIt = transferData.iterator();
        // Array.newInstance builds an array whose runtime component type is pClass, so the
        // unchecked cast holds at runtime. Callers can keep the result as, for example, a
        // MATFileVariableReference[].
        @SuppressWarnings({ "unchecked" }) // the array is created with component type pClass
        final C[] returnValue = (C[]) Array.newInstance(pClass, transferData.size());

        int returnValueIdx = 0;
        while (transferDataIt.hasNext()) {
            final Object element = transferDataIt.next();
            // isInstance is false for null, so a null element also throws here. The first
            // mismatching element aborts the decode, and the partly filled array is discarded.
            if (!pClass.isInstance(element)) {
                throw new IllegalArgumentException("List in flavor " 
                    + pFlavor.getHumanPresentableName()
                    + " does not contain " + pClass.getName() 
                    + "s, as required by the flavor's contract.");
            }
            returnValue[returnValueIdx] = pClass.cast(element);
            ++returnValueIdx;
        }
        // For example, a list holding definitions a and b yields a two-element array [a, b]. An
        // empty list yields a zero-length array.
        return returnValue;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // ENCODERS //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static Transferable encodeSerializedVariableListFlavor(final SimpleVariableDefinition[] pVariables)
    {
        // Arrays.asList wraps the array without copying it, so later writes to the caller's array
        // show through the list held by the transferable.
        return new MJTransferable(Arrays.asList(pVariables), serializedVariableListFlavor);
    }

    public static Transferable encodeSimpleVariableListFlavor(final SimpleVariableDefinition[] pVariables)
    {
        return new MJTransferable(Arrays.asList(pVariables), simpleVariableListFlavor);
    }

    public static Transferable encodeMatReferenceListFlavor(final MATFileVariableReference[] pMATVariables) 
    {
        return new MJTransferable(Arrays.asList(pMATVariables), matReferenceListFlavor);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // HELPERS ///////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Joins the MATLAB literals of all variables in the transferable with commas.
     */
    @SuppressWarnings("unchecked")
    public static String getSimpleVariableStringRepresentation(final Transferable pTransferable)
        throws UnsupportedFlavorException, IOException
    {
        // The data is cast to AbstractList rather than List, so a List implementation that does
        // not extend AbstractList fails here with ClassCastException.
        final AbstractList<SimpleVariableDefinition> simpleVariableList = (AbstractList<SimpleVariableDefinition>) 
        pTransferable.getTransferData(simpleVariableListFlavor);
        // The first literal seeds the buffer so that commas fall only between items. At least one
        // element is required, because an empty list throws IndexOutOfBoundsException at get(0).
        // For example, literals 1 and [2 3] give "1,[2 3]".
        StringBuffer result = new StringBuffer(simpleVariableList.get(0).getLiteral());
        for (int i=1;i<simpleVariableList.size();i++) {
            result.append(",");
            result.append(simpleVariableList.get(i).getLiteral());
        }
        return result.toString();
    }
}
