package com.mathworks.widgets.text.mcode;

/**
 * Base class for providing an MTree instance for a given document.
 */
public abstract class MTreeDocumentProvider {

    private volatile boolean fTreeOutOfSync = true;
    private volatile MTree fLastGoodTree;

    /**
     * Reads the text from the document and marks the tree as in sync.
     */
    private String getText() {
        // The flag is cleared only after the text has been read, so a failure while reading leaves
        // the tree out of sync.
        String text = getTextFromDocument();
        fTreeOutOfSync = false;
        return text;
    }

    public final boolean isTreeOutOfSync() {
        return fTreeOutOfSync;
    }

    ////////////////////////////////////////////////////////////////////////////
    // SUBCLASS OVERRIDEABLE METHODS
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Get the input text for this provider.
     * @return
     */
    protected abstract String getTextFromDocument();

    /**
     * Get the file name for this provider.
     * @return
     */
    protected abstract String getFilename();

    /*
     * must be called by the subclass whenever getTextFromDocument() might return a different result than before
     */
    protected final void setTreeOutOfSync() {
        fTreeOutOfSync = true;
    }

    public final MTree getMTree() {
        // Parses again only when the text may have changed or no tree exists yet. Whatever parse
        // returns is kept, even a tree whose isValid is false.
        if (fTreeOutOfSync || fLastGoodTree == null) {
            fLastGoodTree = MTree.parse(getText(), getFilename());
        }
        return fLastGoodTree;
    }
}
