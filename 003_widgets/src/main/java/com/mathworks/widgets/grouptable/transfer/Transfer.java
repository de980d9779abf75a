/*
 * Gives receive handlers one view over incoming data, whether it came from a drag as a
 * Transferable or from a clipboard. A clipboard-backed instance reads the contents lazily on the
 * first getData and keeps them. Flavor checks on such an instance query the clipboard directly,
 * without reading its contents. The fetch helpers turn any failure into an empty list or null.
 */
package com.mathworks.widgets.grouptable.transfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;
import java.util.Vector;

/**
 * Class for passing info and data to the Transfer interface methods.
 */
public final class Transfer
{
    /**
     * Not final: a clipboard-backed instance fills it on its first getData.
     */
    private Transferable fTransferable;
    /**
     * Null exactly when the instance was built from a Transferable.
     */
    private final Clipboard fClipboard;

    Transfer(Transferable transferable)
    {
        fTransferable = transferable;
        fClipboard = null;
        assert fTransferable != null;
    }

    Transfer(Clipboard clipboard)
    {
        fTransferable = null;
        fClipboard = clipboard;
        assert fClipboard != null;
    }

    public Transferable getData()
    {
        // Read only once; later calls return the same Transferable even if the clipboard has
        // changed since.
        if (fTransferable == null)
        {
            fTransferable = fClipboard.getContents(null);
        }

        return fTransferable;
    }

    public boolean isDataFlavorAvailable(DataFlavor dataFlavor)
    {
        if (fClipboard != null)
        {
            return fClipboard.isDataFlavorAvailable(dataFlavor);
        }
        else
        {
            return fTransferable.isDataFlavorSupported(dataFlavor);
        }
    }

    /**
     * Any exception, including the data not being a List, yields an empty list instead of
     * propagating.
     */
    public List getTransferList(DataFlavor dataFlavor)
    {
        try
        {
            return (List) getData().getTransferData(dataFlavor);
        }
        catch (Exception e)
        {
            return new Vector(0);
        }
    }

    public Object getTransferData(DataFlavor dataFlavor)
    {
        try
        {
            return getData().getTransferData(dataFlavor);
        }
        catch (Exception e)
        {
            // Null is also the failure result, so a flavor whose data is null can't be told apart
            // from an error.
            return null;
        }
    }
}
