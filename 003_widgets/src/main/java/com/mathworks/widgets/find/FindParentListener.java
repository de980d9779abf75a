package com.mathworks.widgets.find;

import java.awt.Window;

/**
 * How a client tells the find dialog what happens to it: it gained the focus, was docked into or
 * undocked from another window, or is closing; or it has new text to search for.
 */
public interface FindParentListener {
    void focusGained(FindClientInterface client);

    void docked(FindClientInterface client);

    void undocked(FindClientInterface client);

    void closing(FindClientInterface client);

    void setSearchString(String text);

    /** The find dialog's window, or null while it is closed. */
    Window getWindow();
}
