/*
 * An empty package-private class with no fields or methods.
 */
package com.mathworks.widgets.text.mcode.cell;

class BaseDocumentCellInfo$1 {}
