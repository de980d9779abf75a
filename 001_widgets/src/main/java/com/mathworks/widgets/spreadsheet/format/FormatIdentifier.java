package com.mathworks.widgets.spreadsheet.format;

/**
 * Names a numeric display format: short shows 4 decimals, long 15. The default is short.
 */
public final class FormatIdentifier
{
   public static final FormatIdentifier SHORT = new FormatIdentifier("short", 4);
   public static final FormatIdentifier LONG = new FormatIdentifier("long", 15);

   private final String fName;
   private final int fDecimals;

   private FormatIdentifier(String name, int decimals)
   {
      fName = name;
      fDecimals = decimals;
   }

   public static FormatIdentifier getDefaultInstance()
   {
      return SHORT;
   }

   /** A formatter of numbers, complex numbers and logical values in this format. */
   public Formatter getFormatter()
   {
      return new CompositeFormatter(new ComplexScalarFormatter(fName, fDecimals), new BooleanFormatter());
   }
}
