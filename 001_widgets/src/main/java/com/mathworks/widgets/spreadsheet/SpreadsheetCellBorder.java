package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * The border of one cell: a line of the border color on each side that is set, with a line of the
 * inner color (when given) inside it. Its insets are the same whichever sides are set, so text
 * does not move when the selection does.
 */
final class SpreadsheetCellBorder implements Border
{
   private final Color fColor;
   private final Color fInnerColor;
   private final boolean fTop;
   private final boolean fLeft;
   private final boolean fBottom;
   private final boolean fRight;

   SpreadsheetCellBorder(Color color, Color innerColor, boolean top, boolean left, boolean bottom, boolean right)
   {
      fColor = color;
      fInnerColor = innerColor;
      fTop = top;
      fLeft = left;
      fBottom = bottom;
      fRight = right;
   }

   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
   {
      paintSides(g, fColor, x, y, width, height);
      if (fInnerColor != null)
      {
         paintSides(g, fInnerColor, x + 1, y + 1, width - 2, height - 2);
      }
   }

   private void paintSides(Graphics g, Color color, int x, int y, int width, int height)
   {
      g.setColor(color);
      if (fTop)
      {
         g.drawLine(x, y, x + width - 1, y);
      }
      if (fLeft)
      {
         g.drawLine(x, y, x, y + height - 1);
      }
      if (fBottom)
      {
         g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
      }
      if (fRight)
      {
         g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
      }
   }

   public Insets getBorderInsets(Component c)
   {
      return new Insets(2, 2, 2, 2);
   }

   public boolean isBorderOpaque()
   {
      return false;
   }
}
