/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;

/** The look of the fragment of text being painted or printed, which the layers change. */
public interface DrawContext {
    Color getForeColor();

    void setForeColor(Color c);

    Color getBackColor();

    void setBackColor(Color c);

    Color getUnderlineColor();

    void setUnderlineColor(Color c);

    Color getWaveUnderlineColor();

    void setWaveUnderlineColor(Color c);

    Color getStrikeThroughColor();

    void setStrikeThroughColor(Color c);

    Color getTopBorderLineColor();

    void setTopBorderLineColor(Color c);

    Font getFont();

    void setFont(Font f);

    /** Start offset of the fragment. */
    int getFragmentOffset();

    int getFragmentLength();

    TokenID getTokenID();

    TokenContextPath getTokenContextPath();

    /** Whether the fragment starts a line. */
    boolean isBOL();

    EditorUI getEditorUI();

    BaseDocument getDocument();
}
