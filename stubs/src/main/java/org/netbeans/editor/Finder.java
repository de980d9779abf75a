/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** Looks for a place in a document's text, taking its characters one by one in search order. */
public interface Finder {
    /** Starts a new search. */
    void reset();

    /** Takes the next character; true when it stands at the place looked for. */
    boolean isFound(char ch);
}
