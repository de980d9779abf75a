/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;

/** Receives the text of a document as it is printed, run by run and line by line. */
public interface PrintContainer {
    void add(char[] chars, Font font, Color foreColor, Color backColor);

    void eol();

    /** Whether empty lines get an empty run, so that they are not lost. */
    boolean initEmptyLines();
}
