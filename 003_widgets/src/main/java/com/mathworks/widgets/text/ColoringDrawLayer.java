/*
 * Paints with one swappable coloring: isActive switches the layer on at marks that activate it,
 * and updateContext then applies the coloring to the text drawn there.
 */
package com.mathworks.widgets.text;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayer;
import org.netbeans.editor.MarkFactory;

/** A draw layer that paints the ranges its marks activate in one coloring. */
public class ColoringDrawLayer extends DrawLayer.AbstractLayer {
    private Coloring fColoring;

    public ColoringDrawLayer(String name, Coloring coloring) {
        super(name);
        fColoring = coloring;
    }

    public void setColoring(Coloring coloring) {
        fColoring = coloring;
    }

    public void updateContext(DrawContext context) {
        // The coloring must not be null here, since it is applied for each stretch of active text.
        fColoring.apply(context);
    }

    public boolean isActive(DrawContext context, MarkFactory.DrawMark mark) {
        // A null mark, or one that switches layers off, leaves the layer inactive.
        return mark != null && mark.getActivateLayer();
    }
}
