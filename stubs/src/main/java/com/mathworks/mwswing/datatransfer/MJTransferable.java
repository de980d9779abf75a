/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Transferables of the desktop. */
public final class MJTransferable {
    private MJTransferable() {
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
