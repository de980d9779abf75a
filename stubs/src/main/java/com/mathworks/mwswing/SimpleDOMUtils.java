/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads XML files into SimpleElements. */
public final class SimpleDOMUtils {
    private SimpleDOMUtils() {
    }

    /** The root element of the XML at the URL. */
    public static SimpleElement read(URL url) throws IOException {
        if (url == null) {
            throw new IOException("no such XML resource");
        }
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new SimpleDOMParser().parse(reader);
        }
    }
}
