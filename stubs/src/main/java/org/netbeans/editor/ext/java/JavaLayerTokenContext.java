/* Stand-in for the old editor library's Java support (org.netbeans.editor.ext.java): only the members this program calls. */
package org.netbeans.editor.ext.java;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;

/** Tokens that a layer over Java text marks: method names. */
public class JavaLayerTokenContext extends TokenContext {
    public static final BaseTokenID METHOD = new BaseTokenID("method", 1);

    public static final JavaLayerTokenContext context = new JavaLayerTokenContext();

    private JavaLayerTokenContext() {
        super("java-layer-");
        addTokenID(METHOD);
    }
}
