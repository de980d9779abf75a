package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The area of a document group that holds its docked documents, and the tiling that arranges
 * them in a grid.
 */
public class DTDocumentContainer {

    /**
     * A grid of tiles: the relative widths of its columns, the relative heights of its rows, and
     * the tiles that span more than one cell. Every other cell is a tile of its own.
     */
    static class Tiling {
        private final float[] fColumnWidths;
        private final float[] fRowHeights;
        /** x = column, y = row, width = columns spanned, height = rows spanned. */
        private final List<Rectangle> fSpans = new ArrayList<Rectangle>();

        /** Columns and rows of equal size. */
        Tiling(int columns, int rows) {
            fColumnWidths = new float[columns];
            fRowHeights = new float[rows];
            Arrays.fill(fColumnWidths, 1f / columns);
            Arrays.fill(fRowHeights, 1f / rows);
        }

        int getColumnCount() {
            return fColumnWidths.length;
        }

        int getRowCount() {
            return fRowHeights.length;
        }

        void setColumnWidths(float[] weights) {
            System.arraycopy(weights, 0, fColumnWidths, 0, fColumnWidths.length);
        }

        void setRowHeights(float[] weights) {
            System.arraycopy(weights, 0, fRowHeights, 0, fRowHeights.length);
        }

        /** The tile in the column that starts at row spanStart covers spanLength rows. */
        void setColumnSpan(int column, int spanStart, int spanLength) {
            setSpan(new Rectangle(column, spanStart, 1, spanLength));
        }

        /** The tile in the row that starts at column spanStart covers spanLength columns. */
        void setRowSpan(int row, int spanStart, int spanLength) {
            setSpan(new Rectangle(spanStart, row, spanLength, 1));
        }

        /** A new span replaces the spans it overlaps; one of a single cell only removes them. */
        private void setSpan(Rectangle span) {
            for (int i = fSpans.size() - 1; i >= 0; i--) {
                if (fSpans.get(i).intersects(span)) {
                    fSpans.remove(i);
                }
            }
            if (span.width > 1 || span.height > 1) {
                fSpans.add(span);
            }
        }
    }

    static Element tilingToXML(Object tilingStructure, Document document) {
        Tiling tiling = (Tiling) tilingStructure;
        Element element = document.createElement("Tiling");
        for (float width : tiling.fColumnWidths) {
            Element column = document.createElement("Column");
            column.setAttribute("weight", Float.toString(width));
            element.appendChild(column);
        }
        for (float height : tiling.fRowHeights) {
            Element row = document.createElement("Row");
            row.setAttribute("weight", Float.toString(height));
            element.appendChild(row);
        }
        for (Rectangle span : tiling.fSpans) {
            Element spanElement = document.createElement("Span");
            spanElement.setAttribute("column", Integer.toString(span.x));
            spanElement.setAttribute("row", Integer.toString(span.y));
            spanElement.setAttribute("columns", Integer.toString(span.width));
            spanElement.setAttribute("rows", Integer.toString(span.height));
            element.appendChild(spanElement);
        }
        return element;
    }

    static Object tilingFromXML(SimpleElement element) {
        SimpleNodeList columns = element.getChildrenByTagName("Column");
        SimpleNodeList rows = element.getChildrenByTagName("Row");
        Tiling tiling = new Tiling(columns.getLength(), rows.getLength());
        for (int i = 0; i < columns.getLength(); i++) {
            tiling.fColumnWidths[i] = Float.parseFloat(columns.item(i).getAttribute("weight"));
        }
        for (int i = 0; i < rows.getLength(); i++) {
            tiling.fRowHeights[i] = Float.parseFloat(rows.item(i).getAttribute("weight"));
        }
        SimpleNodeList spans = element.getChildrenByTagName("Span");
        for (int i = 0; i < spans.getLength(); i++) {
            SimpleElement span = spans.item(i);
            tiling.setSpan(new Rectangle(Integer.parseInt(span.getAttribute("column")),
                                         Integer.parseInt(span.getAttribute("row")),
                                         Integer.parseInt(span.getAttribute("columns")),
                                         Integer.parseInt(span.getAttribute("rows"))));
        }
        return tiling;
    }
}
