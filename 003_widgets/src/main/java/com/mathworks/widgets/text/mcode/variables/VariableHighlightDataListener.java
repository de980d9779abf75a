package com.mathworks.widgets.text.mcode.variables;

/** Told by the variable highlight data what to show. */
public interface VariableHighlightDataListener {
    void highlightReceived(HighlightEvent event);

    /** The other instances are to be renamed to the event's variable's text. */
    void renameReceived(VariableEvent event);

    /** The rename under way has ended. */
    void clearRenameReceived();

    /** The highlights shown are to go. */
    void clearHighlightRecieved();
}
