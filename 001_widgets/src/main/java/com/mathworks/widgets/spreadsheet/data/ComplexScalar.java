/*
 * Holds one complex number as a fixed pair of doubles, real and imaginary, which
 * ComplexScalarFormatter reads to write it as text.
 */
package com.mathworks.widgets.spreadsheet.data;

/** A complex number. */
public final class ComplexScalar
{
   private final double fReal;
   private final double fImaginary;

   public ComplexScalar(double real, double imaginary)
   {
      fReal = real;
      fImaginary = imaginary;
   }

   public double getReal()
   {
      return fReal;
   }

   public double getImaginary()
   {
      return fImaginary;
   }
}
