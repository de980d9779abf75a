/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

/** The library's draw layers that the program extends. */
public class DrawLayerFactory {
    public static final String CARET_LAYER_NAME = "caret-layer";

    private DrawLayerFactory() {
    }

    /** Active on the component's selection; subclasses say how it looks there. */
    public static class CaretLayer extends DrawLayer.AbstractLayer {
        public CaretLayer() {
            super(CARET_LAYER_NAME);
        }

        public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark) {
            JTextComponent c = ctx.getEditorUI() == null ? null : ctx.getEditorUI().getComponent();
            if (c == null) {
                return false;
            }
            Caret caret = c.getCaret();
            int start = Math.min(caret.getDot(), caret.getMark());
            int end = Math.max(caret.getDot(), caret.getMark());
            int pos = ctx.getFragmentOffset();
            setNextActivityChangeOffset(pos < start ? start : pos < end ? end : Integer.MAX_VALUE);
            return start < end && pos >= start && pos < end;
        }

        public void updateContext(DrawContext ctx) {
            Coloring c = ctx.getEditorUI().getColoring("selection");
            if (c != null) {
                c.apply(ctx);
            }
        }
    }

    /** Active on an area of text set by setArea while enabled, drawn in its coloring. */
    public static class IncSearchLayer extends DrawLayer.AbstractLayer {
        protected Coloring coloring;
        private boolean fEnabled;
        private int fOffset;
        private int fLength;

        public IncSearchLayer(String name) {
            super(name);
        }

        public boolean isEnabled() {
            return fEnabled;
        }

        public void setEnabled(boolean enabled) {
            fEnabled = enabled;
        }

        public void setArea(int offset, int length) {
            fOffset = offset;
            fLength = length;
        }

        public int getOffset() {
            return fOffset;
        }

        public int getLength() {
            return fLength;
        }

        public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark) {
            if (!fEnabled || fLength <= 0) {
                return false;
            }
            int pos = ctx.getFragmentOffset();
            int end = fOffset + fLength;
            setNextActivityChangeOffset(pos < fOffset ? fOffset : pos < end ? end : Integer.MAX_VALUE);
            return pos >= fOffset && pos < end;
        }

        public void updateContext(DrawContext ctx) {
            if (coloring != null) {
                coloring.apply(ctx);
            }
        }
    }

    /**
     * Covers whole lines in a coloring: the lines that hold a mark of the document's mark chain of
     * the layer's name.
     */
    public abstract static class ColorLineLayer extends DrawLayer.AbstractLayer {
        public ColorLineLayer(String name) {
            super(name);
        }

        public boolean extendsEOL() {
            return true;
        }

        public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark) {
            return mark != null;
        }

        public void updateContext(DrawContext ctx) {
            Coloring c = getColoring(ctx);
            if (c != null) {
                c.apply(ctx);
            }
        }

        protected abstract Coloring getColoring(DrawContext ctx);
    }
}
