/* Stand-in for the old editor library's Java support (org.netbeans.editor.ext.java): only the members this program calls. */
package org.netbeans.editor.ext.java;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayer;
import org.netbeans.editor.MarkFactory;
import org.netbeans.editor.SettingsUtil;

/** The draw layer of Java documents and the document listener it needs. */
public class JavaDrawLayerFactory {
    private JavaDrawLayerFactory() {
    }

    /**
     * Draws the name of a called or declared method, an identifier that a '(' follows on its row,
     * in the kit's coloring of the Java layer's method token.
     */
    public static class JavaLayer extends DrawLayer.AbstractLayer {
        public JavaLayer() {
            super("java-layer");
        }

        public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark) {
            if (ctx.getTokenID() != JavaTokenContext.IDENTIFIER) {
                return false;
            }
            BaseDocument doc = ctx.getDocument();
            Segment text = new Segment();
            try {
                int from = ctx.getFragmentOffset() + ctx.getFragmentLength();
                doc.getText(from, doc.getLength() - from, text);
            } catch (BadLocationException e) {
                return false;
            }
            for (char ch = text.first(); ch != Segment.DONE; ch = text.next()) {
                if (ch != ' ' && ch != '\t') {
                    return ch == '(';
                }
            }
            return false;
        }

        public void updateContext(DrawContext ctx) {
            String name = JavaLayerTokenContext.context.getContextPath().getFullTokenName(JavaLayerTokenContext.METHOD);
            Coloring c = SettingsUtil.getColoring(ctx.getDocument().getKitClass(), name, false);
            if (c != null) {
                c.apply(ctx);
            }
        }
    }

    /**
     * Listens to a Java document for the parentheses that make names into method names. The
     * painter repaints the changed row, which holds the name the layer looks at, so nothing more
     * is to be done here.
     */
    public static class LParenWatcher implements DocumentListener {
        public void insertUpdate(DocumentEvent evt) {
        }

        public void removeUpdate(DocumentEvent evt) {
        }

        public void changedUpdate(DocumentEvent evt) {
        }
    }
}
