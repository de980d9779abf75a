package com.mathworks.widgets.spreadsheet;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the row headers of a spreadsheet (the row numbers, bold for the rows selected in the
 * main table) and its top left corner, in the look of table headers.
 */
final class HeaderRenderer extends DefaultTableCellRenderer
{
   /** Selected rows' numbers are bold, so header widths are measured in bold. */
   static final boolean USES_BOLD = true;
   private static final int ROW_HEADER = 1;

   private final int fType;
   private JTable fMainTable;

   /** A row header (1) or the corner (2) of the main table, its text aligned as given. */
   HeaderRenderer(int type, int horizontalAlignment, JTable mainTable)
   {
      fType = type;
      fMainTable = mainTable;
      setHorizontalAlignment(horizontalAlignment);
   }

   /** The text of the top left corner. */
   static String getTopLeftLabel()
   {
      return "";
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      super.getTableCellRendererComponent(table, fType == ROW_HEADER ? value : getTopLeftLabel(), false, false, row, column);
      final boolean rowSelected = fType == ROW_HEADER && fMainTable != null && fMainTable.isRowSelected(row);
      setFont(table.getFont().deriveFont(rowSelected ? Font.BOLD : Font.PLAIN));
      setBackground(UIManager.getColor("TableHeader.background"));
      setForeground(UIManager.getColor("TableHeader.foreground"));
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      return this;
   }

   /** Lets go of the main table. */
   void cleanup()
   {
      fMainTable = null;
   }
}
