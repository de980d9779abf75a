/* Stand-in for the host's editor plug-in interfaces: only the members this program calls. */
package com.mathworks.matlab.api.editor;

import java.awt.Color;

/** A message of an editor layer about a range of the text. */
public interface EditorMessage {
    String getMessage();

    /** The offset at which the message's range starts now. */
    int getStartPosition();

    /** The offset at which the message's range ends now. */
    int getEndPosition();

    /** The zero-based line of the message's start. */
    int getLineNumber();

    /** The color the message is marked in. */
    Color getColor();
}
