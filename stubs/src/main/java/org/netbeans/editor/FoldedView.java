/* Stand-in for the old editor library (org.netbeans.editor): only the members this program calls. */
package org.netbeans.editor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Position;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;

/**
 * The lines of a document, one a row, leaving out the rows that collapsed folds hide: those after a
 * collapsed fold's first row, up to the row where it ends. A hidden line maps to its fold's first row.
 */
abstract class FoldedView extends PlainView {
    /** True while a run of shown lines paints at an allocation moved to where that run shows. */
    private boolean fRaw;

    FoldedView(Element elem) {
        super(elem);
    }

    /** The first and last line of each run of hidden lines, in order. */
    private List<int[]> hiddenRuns() {
        List<int[]> runs = new ArrayList<int[]>();
        Object h = ((JComponent) getContainer()).getClientProperty(FoldHierarchy.class);
        if (!fRaw && h instanceof FoldHierarchy && ((FoldHierarchy) h).getRootFold() != null) {
            collect(((FoldHierarchy) h).getRootFold(), runs);
        }
        return runs;
    }

    private void collect(Fold parent, List<int[]> runs) {
        Element root = getElement();
        for (int i = 0; i < parent.getFoldCount(); i++) {
            Fold fold = parent.getFold(i);
            if (!fold.isCollapsed()) {
                collect(fold, runs);
            } else if (root.getElementIndex(fold.getStartOffset()) < root.getElementIndex(fold.getEndOffset())) {
                runs.add(new int[] {root.getElementIndex(fold.getStartOffset()) + 1, root.getElementIndex(fold.getEndOffset())});
            }
        }
    }

    private static int rowOf(int line, List<int[]> runs) {
        int row = line;
        for (int[] run : runs) {
            if (line < run[0]) {
                break;
            }
            row -= Math.min(line, run[1]) - run[0] + 1;
            if (line <= run[1]) {
                break;
            }
        }
        return row;
    }

    private static int lineAt(int row, List<int[]> runs) {
        int line = row;
        for (int[] run : runs) {
            if (line >= run[0]) {
                line += run[1] - run[0] + 1;
            }
        }
        return line;
    }

    public float getPreferredSpan(int axis) {
        float span = super.getPreferredSpan(axis);
        List<int[]> runs = hiddenRuns();
        return axis == Y_AXIS && !runs.isEmpty()
            ? span - (getElement().getElementCount() - rowOf(getElement().getElementCount(), runs)) * metrics.getHeight() : span;
    }

    protected Rectangle lineToRect(Shape a, int line) {
        return super.lineToRect(a, rowOf(line, hiddenRuns()));
    }

    public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
        List<int[]> runs = hiddenRuns();
        Rectangle alloc = a.getBounds();
        if (runs.isEmpty() || fy < alloc.y) {
            return super.viewToModel(fx, fy, a, bias);
        }
        updateMetrics();
        int height = metrics.getHeight();
        int line = lineAt((int) (fy - alloc.y) / height, runs);
        fRaw = true;
        try {
            return super.viewToModel(fx, alloc.y + line * height + (fy - alloc.y) % height,
                new Rectangle(alloc.x, alloc.y, alloc.width, Math.max(alloc.height, (line + 1) * height)), bias);
        } finally {
            fRaw = false;
        }
    }

    /** Paints each run of shown lines where it shows. */
    public void paint(Graphics g, Shape a) {
        List<int[]> runs = hiddenRuns();
        if (runs.isEmpty()) {
            super.paint(g, a);
            return;
        }
        updateMetrics();
        int height = metrics.getHeight();
        int lines = getElement().getElementCount();
        Rectangle alloc = a.getBounds();
        runs.add(new int[] {lines, lines});
        int first = 0;
        fRaw = true;
        try {
            for (int[] run : runs) {
                int row = rowOf(first, runs);
                Graphics shown = g.create();
                shown.clipRect(alloc.x, alloc.y + row * height, alloc.width, (run[0] - first) * height);
                super.paint(shown, new Rectangle(alloc.x, alloc.y + (row - first) * height, alloc.width, lines * height));
                shown.dispose();
                first = run[1] + 1;
            }
        } finally {
            fRaw = false;
        }
    }
}
