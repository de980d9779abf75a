package com.mathworks.widgets.spreadsheet.color;

import java.awt.Color;

/** Gives each cell the colors it is marked with; a renderer blends them into its background. */
public interface ColorArrayTableModel
{
   Color[] getColorsAt(int row, int column);
}
