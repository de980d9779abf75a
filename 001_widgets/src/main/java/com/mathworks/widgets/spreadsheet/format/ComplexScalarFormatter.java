package com.mathworks.widgets.spreadsheet.format;

import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

import java.math.BigDecimal;

/**
 * Shows numbers with a fixed number of decimals, whole numbers without any; a complex number as
 * its real part, the sign of its imaginary part and that part with an "i". For editing, numbers
 * show in full.
 */
public final class ComplexScalarFormatter
{
   private final String fName;
   private final int fDecimals;

   /** Decimals below 0 show numbers in full. */
   ComplexScalarFormatter(String name, int decimals)
   {
      fName = name;
      fDecimals = decimals;
   }

   public String format(Number number)
   {
      final double value = number.doubleValue();
      if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15)
      {
         return Long.toString((long) value);
      }
      if (fDecimals < 0 || Double.isNaN(value) || Double.isInfinite(value))
      {
         return Double.isNaN(value) ? "NaN" : Double.isInfinite(value) ? (value > 0 ? "Inf" : "-Inf")
                 : new BigDecimal(Double.toString(value)).toPlainString();
      }
      return String.format("%." + fDecimals + "f", value);
   }

   public String format(ComplexScalar complexScalar)
   {
      final double imaginary = complexScalar.getImaginary();
      return format(complexScalar.getReal()) + (imaginary < 0 ? " - " : " + ") + format(Math.abs(imaginary)) + "i";
   }

   public ComplexScalarFormatter getEditingComplexScalarFormatter()
   {
      return new ComplexScalarFormatter(fName, -1);
   }

   public String getName()
   {
      return fName;
   }
}
