package com.mathworks.widgets.spreadsheet;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * The colors of a spreadsheet's cells: text and background from the desktop's color preferences,
 * the table's selection colors, and the selection's borders. While its interests are registered,
 * a change of the color preferences repaints the table.
 */
final class SpreadsheetColor
{
   private static final String COLORS_KEY = "Colors";

   private final JTable fTable;
   private final PrefListener fRepainter = new PrefListener()
   {
      public void prefChanged(PrefEvent event)
      {
         fTable.repaint();
      }
   };

   SpreadsheetColor(JTable table)
   {
      fTable = table;
   }

   void registerColorInterests()
   {
      ColorPrefs.addColorListener(COLORS_KEY, fRepainter);
   }

   void unregisterColorInterests()
   {
      ColorPrefs.removeColorListener(COLORS_KEY, fRepainter);
   }

   /** The anchor cell of a selection keeps the unselected colors, as the cell that takes typing. */
   Color getCellForeground(boolean isSelected, boolean isAnchor)
   {
      return isSelected && !isAnchor ? fTable.getSelectionForeground() : ColorPrefs.getTextColor();
   }

   Color getCellBackground(boolean isSelected, boolean isAnchor)
   {
      return isSelected && !isAnchor ? fTable.getSelectionBackground() : getCellUnselectedBackground();
   }

   Color getCellUnselectedBackground()
   {
      return ColorPrefs.getBackgroundColor();
   }

   /** The border around the selection of the table that has the focus. */
   Color getSelectionBorder()
   {
      return fTable.getSelectionBackground().darker();
   }

   /** The border around the selection of a table without the focus. */
   Color getSecondarySelectionBorder()
   {
      final Color shadow = UIManager.getColor("controlShadow");
      return shadow != null ? shadow : Color.GRAY;
   }
}
