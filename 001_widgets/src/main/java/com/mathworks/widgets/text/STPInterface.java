package com.mathworks.widgets.text;

/** A syntax text pane as a whole, as state keepers see it: the file it shows, if any. */
public interface STPInterface extends STPBaseInterface, STPViewInterface {
    /** The full path of the file the pane shows, or null when it shows none. */
    String getFilename();
}
