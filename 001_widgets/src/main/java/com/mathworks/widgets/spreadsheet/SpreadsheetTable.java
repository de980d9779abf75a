package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJTable;

import javax.swing.table.TableModel;

/**
 * A table of cells selected one by one or in blocks. In select-by-header mode a click on a row
 * header turns it to selecting whole rows.
 */
public class SpreadsheetTable extends MJTable
{
   private boolean fSelectionModeByHeader;
   private boolean fAutoGrowthTemporarilyDisabled;

   public SpreadsheetTable(TableModel model)
   {
      super(model);
      setCellSelectionEnabled(true);
   }

   /** Whether this table, or the editor of its cell, has the focus. */
   public boolean isPrimaryFocusOwner()
   {
      return isFocusOwner() || (getEditorComponent() != null && getEditorComponent().isFocusOwner());
   }

   public boolean isSelectionModeByHeader()
   {
      return fSelectionModeByHeader;
   }

   public void setSelectionModeByHeader(boolean byHeader)
   {
      fSelectionModeByHeader = byHeader;
   }

   /** Stops the table growing while a scroll bar is held, and lets it grow again. */
   public void setAutoGrowthTemporarilyDisabled(boolean disabled)
   {
      fAutoGrowthTemporarilyDisabled = disabled;
   }

   /** Widens the selection to whole rows: every column of the selected rows. */
   public void selectEntireRows()
   {
      if (getColumnCount() > 0)
      {
         setColumnSelectionInterval(0, getColumnCount() - 1);
      }
   }
}
