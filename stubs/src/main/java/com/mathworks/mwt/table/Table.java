/* Stand-in for the host's older AWT toolkit: only the members this program calls. It paints
 * column 0 of each row, indented by the tree depth when tree data is set, with a box that opens
 * or closes a branch when clicked. */
package com.mathworks.mwt.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A table of rows; column 0 is the one shown. */
public class Table extends Panel {
    private static final int INDENT = 16;
    private static final int BOX = 9;

    private final TableData fData = new TableData(this);
    private TreeData fTreeData;

    public Table() {
        setBackground(Color.white);
        setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = e.getY() / getRowHeight();
                if (fTreeData == null || row >= fData.getRowCount() || !fTreeData.isBranch(row)) {
                    return;
                }
                int boxX = fTreeData.getDepth(row) * INDENT;
                if (e.getClickCount() == 2 || (e.getX() >= boxX && e.getX() < boxX + INDENT)) {
                    toggle(row);
                }
            }
        });
    }

    public TableData getData() {
        return fData;
    }

    public void setTreeData(TreeData data) {
        fTreeData = data;
        repaint();
    }

    /** Opens a closed branch row, or closes an open one. */
    public void toggle(int row) {
        if (fTreeData.isExpanded(row)) {
            fTreeData.collapseItem(row);
        } else {
            fTreeData.expandItem(row);
        }
        repaint();
    }

    /** The bounds of a cell; a negative column gives the whole row. */
    public Rectangle getCellBounds(int row, int column) {
        int height = getRowHeight();
        return new Rectangle(0, row * height, getWidth(), height);
    }

    void dataChanged() {
        repaint();
    }

    private int getRowHeight() {
        FontMetrics metrics = getFontMetrics(getFont());
        return Math.max(metrics.getHeight() + 2, BOX + 4);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(200, getRowHeight() * Math.max(fData.getRowCount(), 1));
    }

    @Override
    public void paint(Graphics g) {
        int height = getRowHeight();
        FontMetrics metrics = g.getFontMetrics();
        for (int row = 0; row < fData.getRowCount(); row++) {
            int x = 2;
            int y = row * height;
            g.setColor(Color.black);
            if (fTreeData != null) {
                x = fTreeData.getDepth(row) * INDENT;
                if (fTreeData.isBranch(row)) {
                    int boxY = y + (height - BOX) / 2;
                    g.drawRect(x, boxY, BOX - 1, BOX - 1);
                    g.drawLine(x + 2, boxY + BOX / 2, x + BOX - 3, boxY + BOX / 2);
                    if (!fTreeData.isExpanded(row)) {
                        g.drawLine(x + BOX / 2, boxY + 2, x + BOX / 2, boxY + BOX - 3);
                    }
                }
                x += INDENT;
            }
            Object value = fData.getData(row, 0);
            g.drawString(String.valueOf(value), x, y + (height + metrics.getAscent()) / 2 - 1);
        }
    }
}
