/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

/** The code completion of a component: a pane of proposals that can be substituted. */
public interface Completion {
    boolean isPaneVisible();

    /** Puts the selected proposal into the text; false when there is none. */
    boolean substituteText(boolean shift);

    void refresh(boolean postRequest);
}
