/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing.datatransfer;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/** The desktop's clipboard: the system clipboard, or one of this program's own without a display. */
public final class MJClipboard {
    private static MJClipboard sInstance;

    private final Clipboard fClipboard;

    private MJClipboard(Clipboard clipboard) {
        fClipboard = clipboard;
    }

    public static synchronized MJClipboard getMJClipboard() {
        if (sInstance == null) {
            sInstance = new MJClipboard(GraphicsEnvironment.isHeadless() ? new Clipboard("MJClipboard")
                    : Toolkit.getDefaultToolkit().getSystemClipboard());
        }
        return sInstance;
    }

    public Transferable getContents(Object requestor) {
        return fClipboard.getContents(requestor);
    }

    public void setContents(Transferable contents, ClipboardOwner owner) {
        fClipboard.setContents(contents, owner);
    }

    public void setContents(String text, ClipboardOwner owner) {
        setContents(new StringSelection(text), owner);
    }

    /** Puts the text and the other transferable's flavors on the clipboard; a null text, none. */
    public void setContents(String text, Transferable contents, ClipboardOwner owner) {
        setContents(text == null ? contents
                : MJTransferable.getCombinedTransferable(new Transferable[] {new StringSelection(text), contents}), owner);
    }

    /** The X Window primary selection's contents, or an empty selection where there is none. */
    public Transferable getXSelectionContents(Object requestor) {
        Clipboard selection = GraphicsEnvironment.isHeadless() ? null : Toolkit.getDefaultToolkit().getSystemSelection();
        Transferable contents = selection == null ? null : selection.getContents(requestor);
        return contents != null ? contents : new StringSelection("");
    }

    /** Puts the text in the X Window primary selection, where the desktop has one. */
    public void setXSelectionContents(String text) {
        Clipboard selection = GraphicsEnvironment.isHeadless() ? null : Toolkit.getDefaultToolkit().getSystemSelection();
        if (selection != null && text != null) {
            selection.setContents(new StringSelection(text), null);
        }
    }
}
