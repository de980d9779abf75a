package com.mathworks.widgets.spreadsheet.format;

/** A value that formats itself, with the formatter of its parts. */
public interface Formattable
{
   String format(Formatter formatter);
}
