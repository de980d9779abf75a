/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** A token of a document, linked to its neighbours. */
public interface TokenItem {
    TokenID getTokenID();

    TokenContextPath getTokenContextPath();

    int getOffset();

    String getImage();

    TokenItem getNext();

    TokenItem getPrevious();
}
