/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

/** The host's native helpers. Its native library is not here. */
public final class NativeJava {
    private NativeJava() {
    }

    /**
     * The mouse buttons held down, as a bit mask, which only the native library can read on
     * Windows and the Macintosh; without it no button counts as held.
     */
    public static int getMouseButtonState() {
        return 0;
    }
}
