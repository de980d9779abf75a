/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** A mark is used that is not in a document (any more). */
public class InvalidMarkException extends Exception {
    public InvalidMarkException() {
    }

    public InvalidMarkException(String message) {
        super(message);
    }
}
