package com.mathworks.widgets.spreadsheet;

import java.awt.Rectangle;

/**
 * Tells which cells the view will ask for next: rows in x and width, columns in y and height.
 */
public interface ICellQueryInformant
{
   Rectangle getForthcomingRequestRegion(int newRowCount, int newColumnCount);
}
