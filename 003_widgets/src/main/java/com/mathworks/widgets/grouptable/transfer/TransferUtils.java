package com.mathworks.widgets.grouptable.transfer;

import com.mathworks.mwswing.datatransfer.MJTransferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of the table's transfers: the transfer type mark (1 copy, 2 cut or move) that travels with
 * the data, joined data of several handlers, and lists of objects that stay in this program.
 */
final class TransferUtils
{
    private static final DataFlavor TRANSFER_TYPE_FLAVOR = new DataFlavor(Integer.class, "Transfer type");
    private static final DataFlavor OBJECT_LIST_FLAVOR = new DataFlavor(
            DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", "Objects");

    private TransferUtils()
    {
    }

    /** The type the data is marked with, or -1 when it has none. */
    static int getTransferType(Transferable transferable)
    {
        try
        {
            if (transferable != null && transferable.isDataFlavorSupported(TRANSFER_TYPE_FLAVOR))
            {
                return (Integer) transferable.getTransferData(TRANSFER_TYPE_FLAVOR);
            }
        }
        catch (Exception e)
        {
            // Unreadable marks count as none.
        }
        return -1;
    }

    /** The data marked with the type; a mark it has already stands. */
    static Transferable addTransferType(int type, Transferable transferable)
    {
        return combineFlavors(transferable, new MJTransferable(type, TRANSFER_TYPE_FLAVOR));
    }

    /** The flavors of both; where both have one, the first gives it. */
    static Transferable combineFlavors(Transferable first, Transferable second)
    {
        return MJTransferable.getCombinedTransferable(new Transferable[] {first, second});
    }

    static Transferable wrapObjectList(List<?> objects)
    {
        return new MJTransferable(new ArrayList<Object>(objects), OBJECT_LIST_FLAVOR);
    }

    /** The list of objects the data holds, when all are of the type; else null. */
    static <X> List<X> unwrapObjectList(Class<X> type, Transferable transferable)
    {
        try
        {
            if (transferable != null && transferable.isDataFlavorSupported(OBJECT_LIST_FLAVOR))
            {
                final List<X> objects = new ArrayList<X>();
                for (Object object : (List<?>) transferable.getTransferData(OBJECT_LIST_FLAVOR))
                {
                    if (!type.isInstance(object))
                    {
                        return null;
                    }
                    objects.add(type.cast(object));
                }
                return objects;
            }
        }
        catch (Exception e)
        {
            // Unreadable data holds no list.
        }
        return null;
    }
}
