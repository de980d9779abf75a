/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.nio.charset.Charset;

public final class NativeUtil {
    private NativeUtil() {
    }

    /** The character encoding the host reads and writes text files in: this JVM's default. */
    public static String getMatlabCharEncoding() {
        return Charset.defaultCharset().name();
    }
}
