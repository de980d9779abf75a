/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import javax.swing.text.DefaultCaret;

/** The caret of the library's text components; the selection shows also without focus. */
public class BaseCaret extends DefaultCaret {
    public BaseCaret() {
        setUpdatePolicy(ALWAYS_UPDATE);
    }

    /** A selection shows whenever there is one, with or without the focus. */
    public boolean isSelectionVisible() {
        return getDot() != getMark();
    }
}
