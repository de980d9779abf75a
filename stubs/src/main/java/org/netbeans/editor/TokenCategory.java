/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** A group of token ids sharing a coloring. */
public interface TokenCategory {
    String getName();

    int getNumericID();
}
