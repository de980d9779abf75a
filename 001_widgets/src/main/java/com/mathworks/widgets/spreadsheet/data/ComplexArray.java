package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.widgets.spreadsheet.format.ComplexScalarFormatter;

/** A row of complex numbers held in one cell, shown as "[a b c]". */
public final class ComplexArray
{
   private final ComplexScalar[] fElements;

   public ComplexArray(ComplexScalar... elements)
   {
      fElements = elements.clone();
   }

   public String format(ComplexScalarFormatter formatter)
   {
      final StringBuilder text = new StringBuilder("[");
      for (int i = 0; i < fElements.length; i++)
      {
         text.append(i == 0 ? "" : " ").append(formatter.format(fElements[i]));
      }
      return text.append(']').toString();
   }
}
