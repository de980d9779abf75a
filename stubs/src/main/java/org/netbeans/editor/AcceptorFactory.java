/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

/** Common acceptors. */
public class AcceptorFactory {
    /** Accepts what cannot be part of a Java identifier. */
    public static final Acceptor NON_JAVA_IDENTIFIER = ch -> !Character.isJavaIdentifierPart(ch);

    private AcceptorFactory() {
    }
}
