/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** The kind of a token; its category may be null. */
public interface TokenID extends TokenCategory {
    TokenCategory getCategory();
}
