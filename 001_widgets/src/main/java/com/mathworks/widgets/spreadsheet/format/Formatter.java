package com.mathworks.widgets.spreadsheet.format;

/** Turns the values of spreadsheet cells into the text shown for them. */
public interface Formatter
{
   /** The text of the value; null gives an empty text. */
   String format(Object value);

   /** The formatter for a value being edited, which shows it in full. */
   Formatter getEditingFormatter();

   String getName();
}
