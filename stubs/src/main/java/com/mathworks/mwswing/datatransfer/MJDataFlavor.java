/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.datatransfer;

import java.awt.datatransfer.DataFlavor;

/** The host's data flavors: flavors made once, for constants. */
public class MJDataFlavor extends DataFlavor {
    public MJDataFlavor() {
    }

    /** The flavor of the MIME type, with a name for people (the MIME type when null). */
    protected static DataFlavor createConstant(String mimeType, String humanPresentableName) {
        try {
            return new DataFlavor(mimeType, humanPresentableName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
