/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** Accepts or refuses a character. */
public interface Acceptor {
    boolean accept(char ch);
}
