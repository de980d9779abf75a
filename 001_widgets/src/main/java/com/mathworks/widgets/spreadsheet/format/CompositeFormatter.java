/*
 * Formats spreadsheet cell values by routing each value to a wrapped complex-scalar formatter or
 * boolean formatter according to its runtime type. Complex arrays and Formattable values format
 * themselves, given the complex formatter or this composite. An editing variant pairs the editing
 * forms of both wrapped formatters.
 */
package com.mathworks.widgets.spreadsheet.format;

import com.mathworks.widgets.spreadsheet.data.ComplexArray;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

final class CompositeFormatter implements Formatter
{
   private final ComplexScalarFormatter fComplexFormatter;
   private final BooleanFormatter fBooleanFormatter;

   CompositeFormatter(ComplexScalarFormatter complexScalarFormatter, BooleanFormatter booleanFormatter)
   {
      fComplexFormatter = complexScalarFormatter;
      fBooleanFormatter = booleanFormatter;
   }

   public String format(ComplexScalar complexScalar)
   {
      return fComplexFormatter.format(complexScalar);
   }

   public String format(Number number)
   {
      return fComplexFormatter.format(number);
   }

   public String format(Boolean booleanObject)
   {
      return fBooleanFormatter.format(booleanObject);
   }

   public String format(ComplexArray complexArray)
   {
      // The array receives the complex formatter, not this composite.
      return complexArray.format(fComplexFormatter);
   }

   public String format(Formattable Formattable)
   {
      return Formattable.format(this);
   }

   public Formatter getEditingFormatter()
   {
      // Builds a new composite on each call and leaves this one unchanged.
      return new CompositeFormatter(fComplexFormatter.getEditingComplexScalarFormatter(),
                                    fBooleanFormatter.getEditingBooleanFormatter());
   }

   public String format(Object toFormat)
   {
      // Null gives an empty string. The type checks run in order, so a value that matches several
      // types takes the earliest matching branch.
      if (toFormat == null) {
         return "";
      }
      else if (toFormat instanceof ComplexScalar) {
         return format((ComplexScalar)toFormat);
      }
      else if (toFormat instanceof Number) {
         return format((Number)toFormat);
      }
      else if (toFormat instanceof Boolean) {
         return format((Boolean)toFormat);
      }
      else if (toFormat instanceof ComplexArray) {
         return format((ComplexArray)toFormat);
      }
      else if (toFormat instanceof Formattable) {
         return format((Formattable)toFormat);
      }
      else {
         // Any other type falls back to its own toString.
         return toFormat.toString();
      }
   }

   public String getName()
   {
      // The name comes only from the complex formatter.
      return fComplexFormatter.getName();
   }
}
