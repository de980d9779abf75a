/*
 * Supplies the draw layers that decide how editor text is coloured and styled while it is painted.
 * The drawing engine calls each layer's updateContext or getColoring for every draw context. The
 * Japanese input layer paints in the current text colour, and the caret layer picks an in-focus or
 * out-of-focus selection coloring. Three line layers supply a named highlight coloring, a bold
 * font and a coloring built from the code-folding grey. The string constants name these layers.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Font;

import javax.swing.text.JTextComponent;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayerFactory;
import org.netbeans.editor.SettingsDefaults;

public class MWDrawLayerFactory
{
    public static final String CARET_LAYER_NAME = "caret-layer";
    static final String HIGHLIGHT_LINES_LAYER_NAME = "highlight-lines-layer";
    static final String BOLD_LINES_LAYER_NAME = "bold-lines-layer";
    static final String DRAW_ABOVE_LINES_LAYER_NAME = "draw-above-lines-layer";
    public static final String JAPANESE_INPUT_LAYER_NAME = "japanese-input-layer";
    
    public static final int CARET_LAYER_VISIBILITY = 10000;
    
    public static class JapaneseInputLayer extends DrawLayerFactory.IncSearchLayer
    {
        public JapaneseInputLayer() 
        {
            super(JAPANESE_INPUT_LAYER_NAME);
        }
        /**
         * Paints the Japanese input text in the editor's text colour.
         */
        public void updateContext(DrawContext context) 
        {
            // The Coloring is rebuilt on every call, so it always follows the current text colour
            // preference. Only the last constructor argument is set; every other one is left null.
            coloring = new Coloring(null, 0, null, null, null, null, EditorPrefsAccessor.getTextColor());
            if (coloring != null) {
                coloring.apply(context);
            }
        }
        
    }
    
    public static class MCaretLayer extends DrawLayerFactory.CaretLayer
    {
        /**
         * Holds the coloring chosen by the most recent updateContext call.
         */
        Coloring coloring;
        public void updateContext(DrawContext context) 
        {
            JTextComponent comp = context.getEditorUI().getComponent();
            
            // The component counts as focused while its own context menu is showing. Opening that
            // menu therefore does not switch the selection to the out-of-focus coloring.
            boolean popupHasFocus = false;
            if (comp != null && comp instanceof STPBaseModelInterface)
            {
                MJPopupMenu popupMenu = ((STPBaseModelInterface) comp).getContextMenu();
                if (popupMenu != null && popupMenu.isShowing() && (popupMenu.getInvoker() == comp))
                    popupHasFocus = true;
            }
            
            // The caret must be an MWCaret or the cast fails. The out-of-focus coloring is used
            // only when the caret reports no focus and the component's own popup is not showing.
            if (!((MWCaret)comp.getCaret()).isInFocus() && !popupHasFocus) { 
                coloring = (Coloring) context.getEditorUI().getColoring("mw-selection-outof-focus");
            } else {
                coloring = (Coloring) context.getEditorUI().getColoring("mw-selection-in-focus");
            }
            // The lookup returns null when the editor UI has no coloring under that name, and then
            // the context is left unchanged.
            if (coloring != null) {
                coloring.apply(context);
            }
        }
    }
    
    static class HighlightLinesLayer extends DrawLayerFactory.ColorLineLayer
    {
        public HighlightLinesLayer() 
        {
            super(HIGHLIGHT_LINES_LAYER_NAME);
        }
        
        protected Coloring getColoring(DrawContext context) 
        {
            // Looked up by name on each call, so a changed "highlight-lines" setting shows up at
            // the next paint.
            return (Coloring) context.getEditorUI().getColoring("highlight-lines");
        }
    }
    
    static class BoldLinesLayer extends DrawLayerFactory.ColorLineLayer
    {
        /**
         * Each instance derives a bold version of the default font once. FONT_MODE_APPLY_STYLE
         * applies that style to the text being painted.
         */
        private Coloring fColoring = new Coloring(SettingsDefaults.defaultFont.deriveFont(Font.BOLD), Coloring.FONT_MODE_APPLY_STYLE, null, null);
        
        public BoldLinesLayer()
        {
            super(BOLD_LINES_LAYER_NAME);
        }
    
        protected Coloring getColoring(DrawContext context) 
        {
            return fColoring;
        }
    }
    
    static class AboveLinesLayer extends DrawLayerFactory.ColorLineLayer
    {
        /**
         * Static, so one Coloring is shared by every instance. It uses the same grey as the
         * code-folding coloring.
         */
        private static Coloring sColoring = new Coloring(null, Coloring.FONT_MODE_DEFAULT, null, null, null, null, null, MWSettingsDefaults.defaultCellBreak_CodeFold_Color);
        
        public AboveLinesLayer() 
        {
            super(DRAW_ABOVE_LINES_LAYER_NAME);
        }
        
        protected Coloring getColoring(DrawContext context) 
        {
            return sColoring;
        }
    }
}
