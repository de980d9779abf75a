/*
 * Holds the editor's custom draw layers and the names used to register them. The holder itself
 * cannot be instantiated. InputModeLayer repaints text in the preferred text color. MCaretLayer
 * picks a selection coloring from focus and context-menu state. The line layers supply a coloring
 * looked up from the editor, a bold font, or a fixed coloring with the cell-break/code-fold color.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Font;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayerFactory;
import org.netbeans.editor.SettingsDefaults;

public class MWDrawLayerFactory {
    
    private MWDrawLayerFactory() { }

    public static final String CARET_LAYER_NAME = "caret-layer";
    static final String HIGHLIGHT_LINES_LAYER_NAME = "highlight-lines-layer";
    static final String BOLD_LINES_LAYER_NAME = "bold-lines-layer";
    static final String DRAW_ABOVE_LINES_LAYER_NAME = "draw-above-lines-layer";
    public static final String INPUT_MODE_LAYER_NAME = "input-mode-layer";
    
    public static final int CARET_LAYER_VISIBILITY = 10000;  // always on top
    
    
    public static class InputModeLayer extends DrawLayerFactory.IncSearchLayer {
        public InputModeLayer() {
            super(INPUT_MODE_LAYER_NAME);
        }

        @Override
        public void updateContext(DrawContext ctx) {
            // A new Coloring is built on every call, so a changed text-color preference takes
            // effect on the next paint.
            coloring = new Coloring(null, 0, null, null, null, null, EditorPrefsAccessor.getTextColor());
            coloring.apply(ctx);
        }
    }
    
    public static class MCaretLayer extends DrawLayerFactory.CaretLayer {
        public void updateContext(DrawContext context) {
            JTextComponent cmp = context.getEditorUI().getComponent();
            assert (cmp != null);
            // This assumes the component's caret is an MWCaret; any other caret type throws
            // ClassCastException.
            boolean isInFocus = ((MWCaret) cmp.getCaret()).isInFocus();
            Coloring c = null;
            boolean contextMenuOn = false;

            if (cmp instanceof STPBaseModelInterface) {
                final MJPopupMenu contextMenu = ((STPBaseModelInterface) cmp).getContextMenu();
                // The menu counts only if it was invoked on this very component, so a menu open
                // over another editor does not affect this one.
                if (contextMenu != null && contextMenu.isShowing() && contextMenu.getInvoker() == cmp) {
                    contextMenuOn = true;
                }
            }
            // While this component's context menu is showing, the selection keeps its in-focus
            // coloring even though the menu has focus.
            if (!isInFocus && !contextMenuOn) {
                c = context.getEditorUI().getColoring("mw-selection-outof-focus");
            } else {
                c = context.getEditorUI().getColoring("mw-selection-in-focus");
            }
            // If the named coloring is not defined, getColoring yields null and the context is
            // left unchanged.
            if (c != null) {
                c.apply(context);
            }
        }
    }
    
    static class HighlightLinesLayer extends DrawLayerFactory.ColorLineLayer {
        HighlightLinesLayer() {
            super(HIGHLIGHT_LINES_LAYER_NAME);
        }
        
        protected Coloring getColoring(DrawContext ctx) {
            return ctx.getEditorUI().getColoring("highlight-lines");
        }
    }
    
    static class BoldLinesLayer extends DrawLayerFactory.ColorLineLayer {
        private Coloring fColoring;
        
        BoldLinesLayer() {
            super(BOLD_LINES_LAYER_NAME);
            
            // Built once per layer from the default font with FONT_MODE_APPLY_STYLE and no colors.
            fColoring = new Coloring(SettingsDefaults.defaultFont.deriveFont(Font.BOLD), Coloring.FONT_MODE_APPLY_STYLE,
                    null, null);
        }

        protected Coloring getColoring(DrawContext ctx) {
            return fColoring;
        }
        
        /**
         * Returning false keeps the bold coloring from running past the end of the line.
         */
        public boolean extendsEOL() {
            return false;
        }
    }
    
    static class AboveLinesLayer extends DrawLayerFactory.ColorLineLayer {
        /**
         * Static, so every AboveLinesLayer shares this one coloring.
         */
        private static Coloring sColoring = new Coloring(null, 7,
                null, null, null, null, null,
                MWSettingsDefaults.defaultCellBreak_CodeFold_Color);

        AboveLinesLayer() {
            super(DRAW_ABOVE_LINES_LAYER_NAME);
        }

        protected Coloring getColoring(DrawContext ctx) {
            return sColoring;
        }
    }
}
