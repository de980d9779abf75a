/* Stand-in for the host's Swing extension library: only the members this program calls. */
package com.mathworks.mwswing;

import java.awt.FontMetrics;

/** Shortens a text that is too wide for its place, e.g. a path, in its own way. */
public interface StringTrimmer {
    /** The text, shortened if needed to fit the width in the font of the metrics. */
    String trim(String text, FontMetrics metrics, int width);
}
