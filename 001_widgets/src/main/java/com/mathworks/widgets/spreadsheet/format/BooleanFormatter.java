package com.mathworks.widgets.spreadsheet.format;

/** Shows logical values as 1 and 0, for display and for editing alike. */
public final class BooleanFormatter
{
   public String format(Boolean value)
   {
      return value ? "1" : "0";
   }

   public BooleanFormatter getEditingBooleanFormatter()
   {
      return this;
   }
}
