/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A transferable of one piece of data in one flavor; and combinations of transferables. */
public class MJTransferable implements Transferable {
    private final Object fData;
    private final DataFlavor fFlavor;

    public MJTransferable(Object data, DataFlavor flavor) {
        fData = data;
        fFlavor = flavor;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {fFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return fFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return fData;
    }

    /** One transferable offering the flavors of all the given ones; the first that has a flavor gives it. */
    public static Transferable getCombinedTransferable(final Transferable[] parts) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                List<DataFlavor> all = new ArrayList<>();
                for (Transferable t : parts) {
                    for (DataFlavor f : t.getTransferDataFlavors()) {
                        if (!all.contains(f)) {
                            all.add(f);
                        }
                    }
                }
                return all.toArray(new DataFlavor[0]);
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                for (Transferable t : parts) {
                    if (t.isDataFlavorSupported(flavor)) {
                        return true;
                    }
                }
                return false;
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                for (Transferable t : parts) {
                    if (t.isDataFlavorSupported(flavor)) {
                        return t.getTransferData(flavor);
                    }
                }
                throw new UnsupportedFlavorException(flavor);
            }
        };
    }
}
